/*
 * Holds cheat switches and scales as public fields and turns them on or off from typed codes.
 * handleCheatEntry tests the entry against each encoded code through check1Cheat, which plays a
 * sound on a match, and then calls the matching setter or action. Most setters mark didCheat only
 * when switching something on, while the scale setters, the health and lives awards and the score
 * cheat mark it in every case. Some codes act directly on the player or the HUD instead of setting
 * a field.
 */
package Game;

import BaseClasses.GameObject;

import Objects.Player;

public final class Cheats
  extends GameObject
{
  /**
   * Only ever set to true here; switching a cheat off does not clear it.
   */
  public boolean didCheat = false;
  public boolean invincible = false;
  public boolean unlimitedRun = false;
  public boolean alwaysRun = false;
  public boolean skipLevel = false;
  public boolean freezeEnemies = false;
  public boolean superStrength = false;
  public boolean seeAll = false;
  public boolean allMoves = false;
  public boolean fillInventory = false;
  /**
   * Set by giveHealth and never reset in this class.
   */
  public float healthToGive = 0.0F;
  public float slowMotionScale = 1.0F;
  public float timerScale = 1.0F;
  
  public boolean getDidCheat()
  {
    return didCheat;
  }
  
  /**
   * Unlike the boolean setters, this marks a cheat even when restoring the scale to 1.0.
   */
  public void setTimerScale(float scale)
  {
    timerScale = scale;
    didCheat = true;
  }
  
  public void setSeeAll(boolean enabled)
  {
    seeAll = enabled;
    if (enabled) {
      didCheat = true;
    }
  }
  
  public void setUnlimitedRun(boolean enabled)
  {
    unlimitedRun = enabled;
    if (enabled) {
      didCheat = true;
    }
  }
  
  public void setAlwaysRun(boolean enabled)
  {
    alwaysRun = enabled;
    if (enabled) {
      didCheat = true;
    }
  }
  
  public void setSkipLevel(boolean enabled)
  {
    skipLevel = enabled;
    if (enabled) {
      didCheat = true;
    }
  }
  
  /**
   * Every code is tested, with no else, so one entry runs each cheat it matches. Toggling cheats
   * flip their current flag, while skip level, fill inventory, see all and all moves only switch
   * on.
   */
  public void handleCheatEntry(String entry)
  {
    if ((entry == null) || (entry.length() < 1)) {
      return;
    }
    if (check1Cheat(entry, "S$udP@e8rsNia(TCUwrYA#l1")) {
      setInvincible(!invincible);
    }
    if (check1Cheat(entry, "paRUi$MvaEl*Cva(UfS-e)")) {
      setUnlimitedRun(!unlimitedRun);
    }
    if (check1Cheat(entry, "P!egrcVYa%SgiSVeEPe:N]t+R3oVPzYi")) {
      setAlwaysRun(!alwaysRun);
    }
    if (check1Cheat(entry, "B^edH#ovL7dZTqh,E@f8uFTgUOr&E=")) {
      setSkipLevel(true);
    }
    if (check1Cheat(entry, "t<A>lFIcsWM1aKNdiTA;c_")) {
      setFillInventory(true);
    }
    if (check1Cheat(entry, "C~odN*f$UdsUIxOSnGTkoILxeZrlAWnbCDeU")) {
      setFreezeEnemies(!freezeEnemies);
    }
    if (check1Cheat(entry, "A&mbPSuIPw")) {
      setSuperStrength(!superStrength);
    }
    if (check1Cheat(entry, "fxR#ejS%hlBvlWo!ObdR")) {
      giveHealth(100.0F);
    }
    if (check1Cheat(entry, "PTeXrwCUeiP&tcI@ozN7")) {
      // Any value other than exactly 1.0 goes back to 1.0; only 1.0 goes to 0.5.
      if (slowMotionScale == 1.0F) {
        setSlowMotionScale(0.5F);
      } else {
        setSlowMotionScale(1.0F);
      }
    }
    if (check1Cheat(entry, "c6OxNWtkI$naU8ikTLYr")) {
      if (timerScale == 1.0F) {
        setTimerScale(0.5F);
      } else {
        setTimerScale(1.0F);
      }
    }
    if (check1Cheat(entry, "G^o2OGdxSHcjRwaST7c*Hv")) {
      setSeeAll(true);
    }
    if (check1Cheat(entry, "Dwi$GuIQtDAhb$U*Lku2M,")) {
      setAllMoves();
    }
    if (check1Cheat(entry, "r[E]I@nsCYa(r)N3aCTsiTOwNQ")) {
      giveLives();
    }
    if (check1Cheat(entry, "IXa#NssdDAozITn&G1"))
    {
      // Raises the score to at least 1,000,000: a score of 250,000 gets 750,000 added, and a score
      // at or above the target gets nothing but is still marked as a cheat.
      if (hud.getCurrentScore() < 1000000) {
        hud.addPoints(1000000 - hud.getCurrentScore());
      }
      didCheat = true;
    }
    // The two control-binding codes do not set didCheat.
    if (check1Cheat(entry, "kXB$Axr.R(o)W&"))
    {
      Player.thePlayer.unbindControls();
      Player.thePlayer.setAlternateDanaBindings();
    }
    if (check1Cheat(entry, "Kxb5W(s6A)d="))
    {
      Player.thePlayer.unbindControls();
      Player.thePlayer.setDavesBindings();
    }
    if (check1Cheat(entry, "GRcx=")) {
      rt.gc();
    }
  }
  
  public void setSuperStrength(boolean enabled)
  {
    superStrength = enabled;
    if (enabled) {
      didCheat = true;
    }
  }
  
  public void setInvincible(boolean enabled)
  {
    invincible = enabled;
    if (enabled) {
      didCheat = true;
    }
  }
  
  public void setFreezeEnemies(boolean enabled)
  {
    freezeEnemies = enabled;
    if (enabled) {
      didCheat = true;
    }
  }
  
  public void giveLives()
  {
    Player.thePlayer.awardHealth(999.0F);
    Player.thePlayer.awardHealth(999.0F);
    Player.thePlayer.awardHealth(999.0F);
    didCheat = true;
  }
  
  public void setAllMoves()
  {
    allMoves = true;
    didCheat = true;
  }
  
  // The code is every second character of the encoded string, compared case-insensitively (mod 32).
  private boolean check1Cheat(String entry, String encoded)
  {
    if (entry.length() != encoded.length() / 2) {
      return false;
    }
    for (int i = 0; i < entry.length(); i++) {
      if ((entry.charAt(i) % ' ' != encoded.charAt(i * 2) % ' ')) {
        return false;
      }
    }
    media.playSound("award");
    return true;
  }
  
  public void setFillInventory(boolean enabled)
  {
    fillInventory = enabled;
    if (enabled) {
      didCheat = true;
    }
  }
  
  /**
   * Only stores the amount; nothing is given to the player here.
   */
  public void giveHealth(float amount)
  {
    healthToGive = amount;
    didCheat = true;
  }
  
  public void setSlowMotionScale(float scale)
  {
    slowMotionScale = scale;
    didCheat = true;
  }
}
