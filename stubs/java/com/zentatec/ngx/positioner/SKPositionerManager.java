// Stand-in for the map SDK's SKPositionerManager (the native renderer can't run here): it keeps
// the last reported position and tells the maps and the navigation that it moved.

package com.zentatec.ngx.positioner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SKPositionerManager {

    private static SKPositionerManager instance;

    private final List<Runnable> positionObservers = new CopyOnWriteArrayList<>();

    private SKPosition currentPosition;

    public static synchronized SKPositionerManager getInstance() {
        if (instance == null) {
            instance = new SKPositionerManager();
        }
        return instance;
    }

    public void reportNewGPSPosition(SKPosition position) {
        currentPosition = position;
        for (Runnable observer : positionObservers) {
            observer.run();
        }
    }

    /**
     * @return the last reported position, null before the first report
     */
    public SKPosition getCurrentGPSPosition() {
        return currentPosition;
    }

    public void addPositionObserver(Runnable observer) {
        positionObservers.add(observer);
    }

    public void removePositionObserver(Runnable observer) {
        positionObservers.remove(observer);
    }
}
