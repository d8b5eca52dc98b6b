/*
 * An empty support Fragment with only a no-argument constructor; it inflates no layout and keeps
 * no state.
 */
package com.prirotor.mdvr.direct.fragment;

import android.support.v4.app.Fragment;

/**
 * The map page of linked playback. PlaybackLinkageActivity declares it but never creates it, and the
 * map SDK is not part of this build, so it has no view of its own.
 */
public class FragmentPlaybackLinkageMap extends Fragment {

    public FragmentPlaybackLinkageMap() {
    }
}
