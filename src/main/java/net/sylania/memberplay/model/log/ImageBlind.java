/*
 * An image log stored under the IMAGE_BLIND type and tagged with the BlindChat marker. It adds no
 * fields, so its layout and write come from Image and only the type byte differs.
 */
package net.sylania.memberplay.model.log;

import net.sylania.memberplay.model.ChatUser;
import net.sylania.memberplay.model.FileInfo;
import net.sylania.streamprotocol.parser.ReadStream;

public class ImageBlind extends Image implements BlindChat {

    public ImageBlind(long chatNo, long no, int createSeconds, int clientNo, ChatUser user,
                      FileInfo.Image file) {
        super(Type.IMAGE_BLIND, chatNo, no, createSeconds, clientNo, user, file);
    }

    public ImageBlind(ReadStream readStream) {
        super(Type.IMAGE_BLIND, readStream);
    }
}
