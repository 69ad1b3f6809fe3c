/*
 * Declares callbacks for reporting plain messages, labelled status values and exceptions.
 */
package com.talderex.isometricviewer;

public interface Logger {
    void onMessage(String message);
    void onStatus(String label, String value);
    void onError(Exception ex);
}
