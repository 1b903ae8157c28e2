/*
 * An image log variant that reuses all image display, ownership and sending behaviour unchanged.
 */
package com.pellanix.playchat.chat.model.log;

import net.sylania.memberplay.model.log.ImageBlind;

public class ImageBlindLogWrapper extends ImageLogWrapper<ImageBlind> implements Accountable {
    public ImageBlindLogWrapper(ImageBlind log) {
        super(log);
    }
}
