/*
 * Base holder for log rows that show who sent them. A layout may omit the profile image, flag,
 * nick, profile nick or profile layout, so each is looked up once and null-checked before use.
 * update fills these only for Accountable logs and appends a mafia game state to nicknames;
 * subclasses pick the user for each part through getUser, getProfileImageUser and
 * getProfileLayoutUser. Taps on the image, flag, nick or profile layout open the sender's profile
 * for the inherited lastLog.
 */
package com.pellanix.playchat.chat.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.chat.ChatManager;
import com.pellanix.playchat.chat.model.ChatWrapper;
import com.pellanix.playchat.chat.model.log.Accountable;
import com.pellanix.playchat.chat.model.log.LogWrapper;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.profile.view.ProfileViewActivity;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.log.BlindChat;
import net.sylania.memberplay.model.mafia.MafiaGameHelper;
import net.sylania.memberplay.model.mafia.MafiaGameInfo;

public class ProfileViewHolder<T extends LogWrapper> extends LogViewHolder<T> implements View.OnClickListener {
    private final ImageView profile;
    private final ImageView flag;
    public final TextView nick;
    private final TextView profileNick;
    private final View layoutProfile;

    protected ProfileViewHolder(View view) {
        super(view);
        profile = view.findViewById(R.id.imageView_profile);
        if (null != profile) {
            profile.setOnClickListener(this);
        }
        flag = view.findViewById(R.id.imageView_flag);
        if (null != flag) {
            flag.setOnClickListener(this);
        }
        nick = view.findViewById(R.id.textView_nick);
        if (null != nick) {
            nick.setOnClickListener(this);
        }
        profileNick = view.findViewById(R.id.textView_profile_nick);
        layoutProfile = view.findViewById(R.id.layout_profile);
        if (null != layoutProfile) {
            layoutProfile.setOnClickListener(this);
        }
    }

    /**
     * Static entry point for other rows: shows the sender's picture for Accountable logs and hides
     * the view for any other log.
     */
    public static void presentProfile(LogWrapper log, ImageView profile) {
        if (log instanceof Accountable) {
            presentProfile(AccountableHelper.getUser(log), profile, log.log instanceof BlindChat);
        } else {
            profile.setVisibility(View.GONE);
        }
    }

    /**
     * Blind chat rows load the member image through picassoImageLoadDrawable with the
     * manicon_black drawable; other rows use the member image loader.
     */
    private static void presentProfile(ChatUser user, ImageView profile, boolean fromBlind) {
        profile.setVisibility(View.VISIBLE);
        if (fromBlind) {
            C.picassoImageLoadDrawable(user.profile.member.image, R.drawable.manicon_black, profile);
        } else {
            C.picassoMemberImageLoad(user.profile.member, profile);
        }
    }

    // suffix showing the user's mafia game state (watching, dead or playing), empty when no game runs
    private String getStateName(long chatNo, ChatUser user) {
        MafiaGameInfo mafiaGameInfo = ChatManager.getInstance().getMafiaGameInfo(chatNo);
        // An empty state map counts as no game. Otherwise an account missing from the map is a
        // watcher, DEAD is dead and any other state is playing; with {5: DEAD}, account 5 gets the
        // dead suffix and account 7 gets the watch suffix.
        if (null == mafiaGameInfo || mafiaGameInfo.accountStateMap.size() == 0) {
            return "";
        }

        MafiaGameHelper.AccountState state = mafiaGameInfo.accountStateMap.get(user.accountNo);
        if (null == state) {
            return "(" + nick.getContext().getString(R.string.txt_watch) + ")";
        } else if (state == MafiaGameHelper.AccountState.DEAD) {
            return "(" + nick.getContext().getString(R.string.txt_dead) + ")";
        } else {
            return "(" + nick.getContext().getString(R.string.txt_game) + ")";
        }
    }

	@Override
	public void update(T log, boolean showNick, boolean showProfileImage) {
        // Logs that are not Accountable leave every view as the previous binding set it. The flag
        // is always hidden here.
        if (log instanceof Accountable) {
			if (null != flag) {
				flag.setVisibility(View.GONE);
			}
            if (null != profile) {
                if (showProfileImage) {
					// The picture and the profile nick use their own user getters, so a subclass
					// can show a user other than the one getUser returns.
					presentProfile(getProfileImageUser(log), profile, log.log instanceof BlindChat);
                } else {
                    profile.setVisibility(View.GONE);
                }
            }
            if (null != nick) {
                if (showNick) {
                    nick.setVisibility(View.VISIBLE);
                    ChatUser user = getUser(log);
                    nick.setText(user.profile.member.nick + getStateName(log.getChatNo(), user));
                } else {
                    nick.setVisibility(View.GONE);
                }
            }
            // The profile nick is set whenever that view exists, whatever showNick says.
            if (null != profileNick) {
            	ChatUser user = getProfileLayoutUser(log);
            	profileNick.setText(user.profile.member.nick + getStateName(log.getChatNo(), user));
			}
        }
    }

    public ChatUser getUser(T log) {
        return AccountableHelper.getUser(log);
    }

	@Override
    public ChatUser getReportTargetUser(T log) {
        // A null log gives null; otherwise this is the same user the nick shows.
        return null == log ? null : getUser(log);
    }

	public ChatUser getProfileImageUser(T log) {
		return getUser(log);
	}

	public ChatUser getProfileLayoutUser(T log) {
		return getUser(log);
	}

	@Override
	public void onClick(View v) {
		// Clicks on BlindChat rows do nothing. Clicks find the user through AccountableHelper
		// directly, not through the overridable getters, and only act when ChatManager knows the
		// chat.
		if (lastLog.log instanceof BlindChat) {
			return;
		}
		// All three branches open the same profile screen with the member number and the chat
		// number.
		if (v == profile) {
			if (lastLog instanceof Accountable) {
				ChatWrapper chat = ChatManager.getInstance().getChatOrNull(lastLog.getChatNo());
				if (null != chat) {
					v.getContext().startActivity(
							ProfileViewActivity.newIntent(v.getContext(), AccountableHelper.getUser(lastLog).profile.member.no, chat.getNo()));
				}
			}
		} else if (v == flag || v == nick) {
			if (lastLog instanceof Accountable) {
				ChatWrapper chat = ChatManager.getInstance().getChatOrNull(lastLog.getChatNo());
				if (null != chat) {
					v.getContext().startActivity(
							ProfileViewActivity.newIntent(v.getContext(), AccountableHelper.getUser(lastLog).profile.member.no, chat.getNo()));
				}
			}
		} else if (v == layoutProfile) {
			if (lastLog instanceof Accountable) {
				ChatWrapper chat = ChatManager.getInstance().getChatOrNull(lastLog.getChatNo());
				if (null != chat) {
					v.getContext().startActivity(
							ProfileViewActivity.newIntent(v.getContext(), AccountableHelper.getUser(lastLog).profile.member.no, chat.getNo()));
				}
			}
		}
	}
}
