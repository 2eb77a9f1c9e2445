/*
 * Holds the talkback effect chosen in the UI, stored under the JSON key "effect" and null until it
 * is set or parsed.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renriza.im.TalkbackManager;

public class TalkbackUiSettings {
    @Expose
    @SerializedName("effect")
    private TalkbackManager.TalkbackEffect effect;
    
    public TalkbackUiSettings() {}
    
    public TalkbackManager.TalkbackEffect getEffect() {
        return this.effect;
    }
    
    public void setEffect(TalkbackManager.TalkbackEffect effect) {
        this.effect = effect;
    }
}
