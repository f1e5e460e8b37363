package com.ixririo.mystorys.fragment;

/** The two-column my-stories hub that MyFragmentOneAdapter serves; its "add" cell calls makeList. */
public class MyOneFragment extends MyBaseFragment {
}
