/*
 * Difficulty screen. Three sprite buttons choose a difficulty and start the first level, a fourth
 * returns to the main menu, and images and ad links from the resume ad file fill further slots.
 * Slots follow call order: the buttons take indices 0 to 3, the stamped image takes 4, two
 * single-frame pictures take 5 and 6, and ad entries start at 7.
 */
package Game;

public final class MenuDiff extends Menu
{
  public MenuDiff()
  {
    super.init("generic_back2.wjp", "diff_buttons.wpg", 64);
    addBtn(0+300, 0+270, 86, 24, 0, 0, 86, 0, 2, 0);
    addBtn(0+300, 0+300, 86, 24, 0, 24, 86, 0, 2, 0);
    addBtn(0+300, 0+330, 86, 24, 0, 48, 86, 0, 2, 0);
    addBtn(0+560, 0+440, 67, 20, 0, 74, 67, 0, 2, 0);

    addBtnBmp(5, 5, "textures/shell/generic_buttons.wpg", true);

    addBtn(0+241, 0+210, 200, 25, 0, 100, 0, 0, 1, 0);
    addBtn(0+31, 0+162, 146, 24, 0, 127, 0, 0, 1, 0);

    parseAds("resume");
  }

  public void destroy()
  {
    super.destroy();
  }

  /**
   * Every press plays the click sound. Indices 0 to 2 become the difficulty value directly. Other
   * presses open the URL of an ad link, while the image and the single-frame pictures have no str
   * and do nothing.
   */
  public void idle(Button btn, int button, float interval)
  {
    if(button >= 0)
      genericClick();

    switch(button)
    {
    case 0:
    case 1:
    case 2:
      difficulty = button;
      applet.startFirstLevel();
      break;
    case 3:  // Back
      Menu.load("main", 0);
      break;
    default:
      if(btn != null && btn.str != null)
        jumpURL(btn.str);
      break;
    }
  }
}
