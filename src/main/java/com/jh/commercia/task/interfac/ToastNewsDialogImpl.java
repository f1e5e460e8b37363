package com.jh.commercia.task.interfac;

/**
 * Callback kept by CommerciaApplication; nothing in the app calls a member of it.
 */
public interface ToastNewsDialogImpl {
}
