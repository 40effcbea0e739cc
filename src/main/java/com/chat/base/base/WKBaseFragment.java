/*
 * Subclasses supply the binding and the two hooks. The only state is wkVBinding, set when the view
 * is created and cleared when it is destroyed, so it is non-null only between onCreateView and
 * onDestroyView.
 */
package com.chat.base.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * Base of the app's pages hosted in a screen: hands the arguments to getDataBundle, inflates the
 * view binding, then runs initView.
 */
public abstract class WKBaseFragment<VB extends ViewBinding> extends Fragment {
    protected VB wkVBinding;

    protected abstract VB getViewBinding();

    protected void getDataBundle(Bundle bundle) {
    }

    protected void initView() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page opened without arguments never has getDataBundle called.
        if (getArguments() != null) getDataBundle(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        wkVBinding = getViewBinding();
        return wkVBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the binding is stored, so initView can read wkVBinding.
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the old view be released while the fragment lives on; the next
        // onCreateView builds a new one.
        wkVBinding = null;
    }
}
