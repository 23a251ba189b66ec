/*
 * Declares no members, so all its behaviour comes from NowPlayingFragment.
 */
package com.evdatix.musicplayer.nowplaying;

public class Perfecto5 extends NowPlayingFragment
{
}
