package com.garritix.video.view;

/**
 * Parent of every biz interface. All biz objects talk to the recorder through the one shared
 * device connection below; LoginBizImpl opens it and stores it on MyApp.
 */
public interface IBaseBiz {

    /** The single device connection of the app (interface field: public static final). */
    MyDvrNet mDvrNet = new MyDvrNet();
}
