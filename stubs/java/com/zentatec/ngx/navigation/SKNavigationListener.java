// Stand-in for the map SDK's SKNavigationListener (the native renderer can't run here).

package com.zentatec.ngx.navigation;

public interface SKNavigationListener {

    void onDestinationReached();

    void onSignalNewAdviceWithInstruction(String instruction);

    void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile);

    void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean speedExceeded);

    void onSpeedExceededWithInstruction(String instruction, boolean speedExceeded);

    void onUpdateNavigationState(SKNavigationState navigationState);

    default void onReRoutingStarted() {
    }

    void onFreeDriveUpdated(String countryCode, String streetName, String referenceName,
                            SKNavigationState.SKStreetType streetType, double currentSpeed, double speedLimit);

    void onViaPointReached(int index);

    void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged,
                               SKNavigationState navigationState);

    void onTunnelEvent(boolean tunnelEntered);
}
