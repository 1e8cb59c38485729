/*
 * Event object that carries only its source and no data of its own.
 */
package jp.co.sydatra.base.ebook.dropbox;

import java.util.EventObject;

public class UploaderEvent extends EventObject {
    public UploaderEvent(Object source) {
        super(source);
    }

    private static final long serialVersionUID = 1L;
}
