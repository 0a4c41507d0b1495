/*
 * Declares resume and pause callbacks for implementing fragments to handle.
 */
package com.belroto.partnertaylankayaofficial.utils.fragment;

public interface FragmentLifeCycle {
    void onFragmentResume();
    void onFragmentPause();
}
