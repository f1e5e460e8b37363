/*
 * Declares one no-argument, no-result method that implementers provide.
 */
package com.jh.contact.group.callback;

public interface IVisitorMessageMenu {
    void showGroupMenu();
}
