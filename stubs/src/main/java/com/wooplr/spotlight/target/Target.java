// Stand-in for the wooplr Spotlight library: the on-screen bounds of the view a spotlight points at.
package com.wooplr.spotlight.target;

public interface Target {
    int getViewLeft();

    int getViewTop();

    int getViewRight();

    int getViewBottom();
}
