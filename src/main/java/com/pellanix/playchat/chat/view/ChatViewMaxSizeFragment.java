/*
 * Shows a chat's maximum member count in a panel that stays hidden for direct chats. The fragment
 * gets a view model scoped to its host activity, registers it as an observer of the fragment's own
 * lifecycle, and binds it into the inflated layout. The view model subscribes to updates for one
 * chat number, moves them to the main thread, and writes a visibility flag and a formatted size
 * string. The fragment watches the flag to show or hide the panel, while the string reaches the
 * layout through the binding. The subscription ends when the fragment reaches ON_DESTROY.
 */
package com.pellanix.playchat.chat.view;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.databinding.FragmentChatViewMaxSizeBinding;
import com.pellanix.playchat.profile.ChatObserveManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import net.sylania.memberplay.model.ChatWithUser;

public class ChatViewMaxSizeFragment extends Fragment {

  private ChatViewMaxSizeViewModel viewModel;
  FragmentChatViewMaxSizeBinding binding;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Scoping to getActivity() gives every fragment of the same activity one shared instance, so a
    // chat number passed to it elsewhere drives this panel too.
    viewModel = ViewModelProviders.of(getActivity())
        .get(ChatViewMaxSizeViewModel.class);

    // The view model's ON_DESTROY handler follows this fragment's lifecycle, not the activity's,
    // so the subscription ends when the fragment is destroyed even though the view model lives on.
    getLifecycle().addObserver(viewModel);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_chat_view_max_size,
        container, false);

    binding.setModel(viewModel);

    // With the fragment as owner, updates stop once it is destroyed; the flag starts false, so the
    // panel stays hidden until a non-direct chat arrives.
    viewModel.layoutMaxSizeVisible.observe(this, (visible) -> {
      if (visible) {
        binding.layoutMaxSize.setVisibility(View.VISIBLE);
      } else {
        binding.layoutMaxSize.setVisibility(View.GONE);
      }
    });

    return binding.getRoot();
  }

  public static class ChatViewMaxSizeViewModel extends ViewModel implements LifecycleObserver {

    /**
     * Null until onCreate(long) subscribes, which is why onDestroy checks it.
     */
    private Disposable disposable;

    final public MutableLiveData<Boolean> layoutMaxSizeVisible = new MutableLiveData<>();
    final public ObservableField<String> maxSize = new ObservableField<>();

    public ChatViewMaxSizeViewModel() {
      layoutMaxSizeVisible.setValue(false);
    }

    /**
     * Updates are moved to the main thread because LiveData.setValue must be called there.
     */
    public void onCreate(long chatNo) {
      disposable = ChatObserveManager.getInstance().observe(chatNo)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(this::updateChat);
    }

    private void updateChat(ChatWithUser chat) {
      // A direct chat only hides the panel and leaves the old size text in place; otherwise the
      // chat's maxSize fills the fmt_people format, for example 30 becomes that format with 30 as
      // its argument.
      if (chat.chat.type.direct) {
        layoutMaxSizeVisible.setValue(false);
      } else {
        layoutMaxSizeVisible.setValue(true);

        maxSize.set(
          C.context().getString(
              R.string.fmt_people,
              chat.chat.maxSize));
      }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
      if (disposable != null) {
        disposable.dispose();
      }
    }
  }
}
