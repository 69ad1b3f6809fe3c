/*
 * An empty final class with no fields or methods.
 */
package com.talderex.photocrafter.Model;

public final class ModelPlaceholderOne {
}
