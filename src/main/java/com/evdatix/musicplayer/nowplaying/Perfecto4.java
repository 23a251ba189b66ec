/*
 * Declares no members, so all its behaviour comes from NowPlayingFragment.
 */
package com.evdatix.musicplayer.nowplaying;

public class Perfecto4 extends NowPlayingFragment
{
}
