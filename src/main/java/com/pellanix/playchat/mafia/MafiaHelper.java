/*
 * Fetches the mafia menu for a chat and shows it as a dialog shaped by how many items come back.
 * With none, nothing is shown. With one, a single action button appears. With several, a
 * single-choice list appears. A chosen item is sent back with the menu's state and the item's key,
 * and each request runs through the activity's loading transformer.
 */
package com.pellanix.playchat.mafia;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.BaseActivity;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.O;

import java.util.ArrayList;
import java.util.List;

import net.sylania.memberplay.model.mafia.MafiaMenuItem;

public class MafiaHelper {

    /**
     * firstTry is passed unchanged to the menu request.
     */
    public static void requestMenu(BaseActivity baseActivity, long chatNo, boolean firstTry) {
        O.create(C.conn().requestMafiaMenu(chatNo, firstTry))
                .compose(baseActivity::loadingTransformer)
                .subscribe(mafiaMenu -> {
                    if (mafiaMenu.items.size() == 0) {
                        // Do not display menu
                    } else if (mafiaMenu.items.size() == 1) {
                        MafiaMenuItem item = mafiaMenu.items.get(0);
                        new AlertDialog.Builder(baseActivity)
                                .setTitle(mafiaMenu.title)
                                .setNegativeButton(R.string.close, null)
                                .setPositiveButton(item.title, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        O.create(C.conn().requestMafiaMenuSelect(chatNo, mafiaMenu.state, item.key))
                                                .compose(baseActivity::loadingTransformer)
                                                .subscribe();
                                    }
                                })
                                .show();
                    } else {
                        List<String> titles = new ArrayList<>();
                        for (MafiaMenuItem menuItem : mafiaMenu.items) {
                            titles.add(menuItem.title);
                        }

                        new AlertDialog.Builder(baseActivity)
                                .setTitle(mafiaMenu.title)
                                .setSingleChoiceItems(titles.toArray(new String[titles.size()]), -1,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Negative indices return early, so items.get is
                                                // never called with one.
                                                if (which < 0) {
                                                    return;
                                                }

                                                // titles was built in the same order as items, so
                                                // which picks the matching item's key.
                                                O.create(C.conn().requestMafiaMenuSelect(chatNo, mafiaMenu.state, mafiaMenu.items.get(which).key))
                                                        .compose(baseActivity::loadingTransformer)
                                                        .doAfterTerminate(dialog::dismiss)
                                                        .subscribe();
                                            }
                                        })
                                .setNegativeButton(R.string.close, null)
                                .show();
                    }
                });

    }


}
