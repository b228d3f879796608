/*
 * Contract for the platform services a game can call: level loading from storage, analytics
 * events, rewarded ads, the pro purchase and its status, the store page, version and build
 * strings, and backup.
 */
package com.dornevex.artem.masterpiece;

public interface ActionResolver {

    public void loadLevels();
    void loadLevel(LevelInfo levelInfo);
    public void sendStartLevel(String id);
    public void sendEvent(String category, String action, String label, long value);
    public void sendEndLevel(String id, float timeAsFloat);
    public void sendStartTutorial();
    public void sendEndTutorial();
    public String getVersionString();
    public String getBuildDate();
    public void showAd(int catIndex, int i, int offsetX, int offsetY);
    public void purchasePro();
    public boolean isPro(boolean cached);
    public void redirectStorePage();
    public void nagResponse(String result);
    void doBackup();
}
