/*
 * Shows and edits a chat member limit that lives in an activity-scoped view model, so every
 * fragment of the same activity that asks for MyViewModel reads the same value. onCreateView binds
 * the label to that LiveData, and a tap on the row opens a spinner dialog whose OK button writes
 * the picked size back, which the observer then renders. The spinner offers 2 to 100 people, and
 * spinner positions map to sizes by an offset of two.
 */
package com.pellanix.playchat.chat;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pellanix.playchat.R;
import com.pellanix.playchat.databinding.FragmentChatMaxSizeBinding;

import java.util.ArrayList;
import java.util.List;

public class ChatMaxSizeFragment extends Fragment {

    private MyViewModel chatViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentChatMaxSizeBinding binding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_chat_max_size,
                container,
                false
        );
        // Scoping to the activity rather than the fragment shares one MyViewModel instance with
        // the activity's other users and keeps the value when the fragment's view is recreated.
        chatViewModel = ViewModelProviders.of(getActivity()).get(MyViewModel.class);
        // LiveData only delivers to the observer once the view lifecycle is started, so the label
        // is filled here for the first layout.
        binding.textViewMaxSize.setText(getString(R.string.fmt_people, chatViewModel.maxSize.getValue()) );
        // Using the view lifecycle owner drops this observer when the view is destroyed, so a
        // recreated view does not pile up observers bound to an old binding.
        chatViewModel.maxSize.observe(getViewLifecycleOwner(), integer -> {
            binding.textViewMaxSize.setText(getString(R.string.fmt_people, chatViewModel.maxSize.getValue()));
        });
        binding.layoutMaxSize.setOnClickListener(v -> requestMaxSize() );
        return binding.getRoot();
    }

    private void requestMaxSize() {
        List<String> list = new ArrayList<>();
        // Builds 99 labels: index 0 reads as 2 people and index 98 as 100 people.
        for( int i = 2; i <= 100; i++ )
            list.add( getString(R.string.fmt_people, i) );
        View view = getLayoutInflater().inflate(R.layout.dialog_spinner, null);
        final Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, list));
        // Converts the size to a spinner index by subtracting 2, so the default 10 selects index
        // 8.
        spinner.setSelection( chatViewModel.maxSize.getValue() - 2 );

        new AlertDialog.Builder(getActivity())
                .setTitle( R.string.txt_max_size )
                .setView( view )
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reverses the offset, so index 8 gives back 10; setting the LiveData
                        // fires the observer, which updates the label.
                        int maxSize = spinner.getSelectedItemPosition() + 2;
                        chatViewModel.maxSize.setValue( maxSize );
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class MyViewModel extends ViewModel {
        public final MutableLiveData<Integer> maxSize = new MutableLiveData<>();

        public MyViewModel() {
            // Setting the default in the constructor makes getValue() non-null on first read,
            // which the unboxing in requestMaxSize relies on.
            maxSize.setValue(10);
        }
    }
}
