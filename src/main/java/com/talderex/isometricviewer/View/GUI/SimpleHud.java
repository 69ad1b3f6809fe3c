/*
 * Panel with only the base stage, an empty table and the hidden indicator.
 */
package com.talderex.isometricviewer.View.GUI;

public class SimpleHud extends BaseHud {
}
