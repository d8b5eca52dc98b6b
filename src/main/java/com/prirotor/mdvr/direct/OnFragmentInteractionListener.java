/*
 * One callback that carries an untyped argument list from a fragment to its host activity.
 */
package com.prirotor.mdvr.direct;

/**
 * Implemented by the activities that host the app's fragments; a fragment passes what happened
 * (for example the id of the button that was pressed) to its host through it.
 */
public interface OnFragmentInteractionListener {

    void onFragmentInteraction(Object... params);
}
