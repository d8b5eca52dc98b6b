package com.garritix.video.view;

import com.dvr.net.DvrNet;

/**
 * The app's connection to the recorder (IBaseBiz.mDvrNet, also kept on MyApp). Everything it does
 * comes from the SDK's DvrNet: login, queries, tasks, live view, playback, and the listeners that
 * BaseBiz registers on it.
 */
public class MyDvrNet extends DvrNet {
}
