/*
 * Binder that carries a MediaPlayerService reference, so whoever receives it can call that service
 * directly.
 */
package com.taldedor.player;

import android.os.Binder;

public final class MediaPlayerBinder extends Binder
{
    public final MediaPlayerService service;

    public MediaPlayerBinder(MediaPlayerService service)
    {
        this.service = service;
    }
}
