/*
 * Runs the title menu of a full-screen MIDP game canvas. run calls runMenu, which loads music,
 * font and layout once and then loops forever, drawing a selectable list into the shared
 * off-screen screenImage through graphics; paint only copies that image to the display. Input is
 * polled each frame from lastKey, which keyPressed and keyReleased keep, and from touch state read
 * from GameScreen, then turned into a game action, a soft key or a scroll of pos. Choosing an
 * entry starts GameLevel, opens showLevelSelect or showAbout, toggles music or ends the
 * application, and the two sub-screens run their own loops on the same thread. All state is
 * static, so screenImage, graphics and instance must hold values before run starts.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The canvas itself only shows screenImage and records keys; all drawing and input handling happen
 * on the thread that calls run.
 */
public class GameScreen2 extends GameCanvas implements Runnable
{
  
  private static Random random;

  /**
   * Off-screen frame that every loop draws into through graphics; a frame reaches the display only
   * after repaint and serviceRepaints.
   */
  public static Image screenImage;
  public static GameScreen2 instance;
  public static Graphics graphics;

  public static int phase;
  /**
   * Key code of the key currently held, or 0 once it is released; the loops poll this value
   * instead of reacting to events.
   */
  public static int lastKey;
  public static int[] counters;
  private static int key;
  /**
   * Game action read in the current frame; a non-zero value adds a 150 ms pause in the next frame,
   * which slows key repeat.
   */
  private static int action;
  private static int pending;
  private static int spare;
  private static int scrollDelta;
  /**
   * One more than the number of selectable rows: the selection wraps within 1..itemCount-1, while
   * the draw loop renders itemCount rows.
   */
  private static int itemCount;
  /**
   * Vertical padding that centres text in rows taller than 15 px; it stays 0 otherwise.
   */
  private static int textOffset;
  private static String hourText;
  private static int index;
  /**
   * 1-based row of the highlighted entry; row 0 lies under the title bar.
   */
  private static int selected;
  /**
   * Vertical scroll of the list in pixels, subtracted from the y of every row and of the highlight
   * bar.
   */
  private static int pos;
  private static int leftSoftKey;
  private static int spareCount;
  /**
   * lastTouchX and lastTouchY hold the drag coordinates seen at release, so a new touch uses drag
   * values only once they differ from these.
   */
  private static int lastTouchX;
  private static int lastTouchY;
  private static String minuteText;
  /**
   * Row texts: entry i-1 is drawn on row i, and entry 25 holds the title shown in the top bar.
   */
  private static String[] menuItems;
  private static int rightSoftKey;
  private static InputStream stream;
  /**
   * Height in pixels of every list row and of the top and bottom bars.
   */
  private static int rowHeight;
  /**
   * Leftward pixel shift of the selected row when its text is wider than the screen; scrollTicks
   * paces that shift.
   */
  private static int textScroll;
  /**
   * -1 while the menu music is started, 0 after it was stopped from the menu.
   */
  private static int musicPlaying;
  private static int touchX;
  private static int scrollTicks;
  private static String label;
  /**
   * Set to -1 once a touch has moved far enough to scroll the list, which blocks tap selection
   * until release resets it to 0.
   */
  private static int dragging;
  private static int touchY;
  /**
   * Touch y from the previous frame of the current touch, or 0 when no touch is in progress.
   */
  private static int lastDragY;

  public GameScreen2()
  {
    // Passing false keeps key events flowing to keyPressed and keyReleased, which the loops depend
    // on.
    super(false);
    setFullScreenMode(true);
  }

  public void paint(Graphics graphics)
  {
    graphics.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  public void run()
  {
    // Any exception, including an interrupt of the join calls below, ends the menu thread without
    // a message.
    try
    {
      runMenu();
    }
    catch (Exception ignored) {}
  }

  public void keyPressed(int keyCode)
  {
    // Only one key is tracked: a second press overwrites the first, and releasing any key clears
    // lastKey to 0.
    lastKey = keyCode;
  }

  public void keyReleased(int keyCode)
  {
    lastKey = 0;
  }

  /**
   * Shows scrollable text with key, touch and auto-scroll control until the right soft key is
   * chosen, then waits for all input to be released before returning to runMenu.
   */
  private static void showAbout()
      throws Exception
  {
    int keyCode = 0;
    int delta = 0;
    int prevDragX = 0;
    int prevDragY = 0;
    int prevY = 0;
    String aboutText = new String();
    boolean autoScroll = false;

    aboutText = "Приключения Львенка v.1.6." + '\r';
    aboutText = aboutText + '\r';
    aboutText = aboutText + "Программирование - stoatcoder.";
    aboutText = aboutText + '\r';
    aboutText = aboutText + "Графика взята из игры Animal Breeder 4 и все права на нее принадлежат её законным владельцам.";

    // The text box spans the width less 2 px margins and the height less both bars; wrapText's
    // result is later used as the content height that stops auto-scroll.
    TextRenderer.setArea(2, rowHeight - 3, screenImage.getWidth() - 4, screenImage.getHeight() - (rowHeight << 1));
    int contentHeight = TextRenderer.wrapText(aboutText, 0);
    // wait until keys and touch are released
    do {
      // Waiting for release keeps the key or tap that opened this screen from being read as input
      // here.
      Thread.sleep(64L);
    } while ((lastKey != 0) | (GameScreen.pointerDown != 0));
    // Only the right soft key, by key, bottom-bar touch or swipe, leaves this loop.
    while (keyCode != rightSoftKey) {
      // wait while fire is held
      int pressed;
      do
      {
        Thread.sleep(64L);
        pressed = lastKey;
      }
      while ((pressed != 0 ? instance.getGameAction(pressed) : 0) == Canvas.FIRE);
      graphics.setColor(0, 200, 255);
      graphics.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());

      TextRenderer.resetFont(0);

      // The clip keeps the wrapped text out of the bars, which are then painted over both edges.
      graphics.setClip(2, rowHeight, screenImage.getWidth() - 4, screenImage.getHeight() - 30);
      TextRenderer.paint();

      graphics.setColor(200, 150, 100);
      graphics.fillRect(0, 0, screenImage.getWidth(), rowHeight);

      graphics.fillRect(0, screenImage.getHeight() - rowHeight, screenImage.getWidth(), rowHeight);

      graphics.setColor(0, 200, 255);
      graphics.fillRect(0, screenImage.getHeight() - rowHeight - 1, screenImage.getWidth(), 1);

      Calendar objCal = Calendar.getInstance();
      // The time is truncated to whole seconds through an int cast of the seconds count.
      objCal.setTime(new Date((int)(System.currentTimeMillis() / 1000L) * 1000L));
      hourText = String.valueOf(objCal.get(Calendar.HOUR_OF_DAY));
      // Single-digit values get a leading zero, so 9 h 5 min shows as 09:05.
      if (hourText.length() == 1)
      {
        hourText = "0" + hourText;
      }
      Calendar objCalm = Calendar.getInstance();
      objCalm.setTime(new Date((int)(System.currentTimeMillis() / 1000L) * 1000L));
      minuteText = String.valueOf(objCalm.get(Calendar.MINUTE));
      if (minuteText.length() == 1)
      {
        minuteText = "0" + minuteText;
      }
      // The two divider lines sit at the width of each soft-key label padded with spaces, measured
      // from the left and right edges.
      graphics.drawLine(TextRenderer.measureText(" Ссылки "), screenImage.getHeight() - rowHeight, TextRenderer.measureText(" Ссылки "), screenImage.getHeight());
      graphics.drawLine(screenImage.getWidth() - TextRenderer.measureText(" Выход "), screenImage.getHeight() - rowHeight, screenImage.getWidth() - TextRenderer.measureText(" Выход "), screenImage.getHeight());

      TextRenderer.drawText("Об игре", MathUtil.toPixel(MathUtil.toIndex((screenImage.getWidth() - TextRenderer.measureText("Об игре")) / 2)), -2 + textOffset);

      TextRenderer.drawText("Назад", screenImage.getWidth() - TextRenderer.measureText("Назад "), screenImage.getHeight() - rowHeight - 2);

      TextRenderer.drawText(new StringBuffer().append(hourText).append(':').append(minuteText).toString(), MathUtil.toPixel(MathUtil.toIndex((screenImage.getWidth() - TextRenderer.measureText(new StringBuffer().append(hourText).append(':').append(minuteText).toString())) / 2)), screenImage.getHeight() - rowHeight - 2);

      // serviceRepaints blocks until paint has copied screenImage, so the clip can be reset safely
      // afterwards.
      instance.repaint();
      instance.serviceRepaints();
      graphics.setClip(0, 0, screenImage.getWidth(), screenImage.getHeight());

      // Auto-scroll moves the text 2 px per frame until the end test below or a key stops it.
      if (autoScroll) {
        TextRenderer.scrollDown(2);
      }
      keyCode = lastKey;
      touchX = 0;
      touchY = 0;
      if (GameScreen.pointerDown != 0)
      {
        touchX = GameScreen.pointerX;
        touchY = GameScreen.pointerY;
        // Drag coordinates replace the press point only once they differ from the values kept at
        // the last release.
        if (GameScreen.dragX != prevDragX) {
          touchX = GameScreen.dragX;
        }
        if (GameScreen.dragY != prevDragY) {
          touchY = GameScreen.dragY;
        }
        // A touch inside the bottom bar acts as a soft key. Within 75 px of the left edge it maps
        // to leftSoftKey, and within 75 px of the right edge it maps to rightSoftKey.
        if (touchY > screenImage.getHeight() - rowHeight - 5)
        {
          if (touchX < 75) {
            keyCode = leftSoftKey;
          }
          if (touchX > screenImage.getWidth() - 75) {
            keyCode = rightSoftKey;
          }
        }
        // A horizontal swipe longer than two thirds of the width acts as a soft key. On a 240 px
        // screen the limit is 160 px: a right swipe gives rightSoftKey and a left swipe gives
        // leftSoftKey.
        int swipe = GameScreen.pointerX - touchX;
        if (swipe < -((screenImage.getWidth() << 1) / 3)) {
          keyCode = rightSoftKey;
        }
        if (swipe > (screenImage.getWidth() << 1) / 3) {
          keyCode = leftSoftKey;
        }
        // On the first frame of a new touch prevY equals prevDragY, because release copied it
        // there, so delta stays 0 and the text does not jump between where the last touch ended
        // and the new one starts.
        delta = 0;
        if (prevY != prevDragY) {
          // Moving the finger up makes touchY smaller and delta positive, which scrolls the text
          // down.
          delta = prevY - touchY;
        }
        if (delta < 0) {
          TextRenderer.scrollUp(Math.abs(delta));
        }
        if (delta > 0) {
          TextRenderer.scrollDown(delta);
        }
        prevY = touchY;
      }
      else
      {
        // After release the last drag delta decays by a quarter each frame, giving inertia: 20
        // becomes 15, 11, 8, 6, 4, 3, 2, 1, 0.
        prevDragX = GameScreen.dragX;
        prevDragY = prevY;
        delta = delta * 3 / 4;
        if (delta < 0) {
          TextRenderer.scrollUp(Math.abs(delta));
        }
        if (delta > 0) {
          TextRenderer.scrollDown(delta);
        }
      }
      int gameAction = keyCode != 0 ?
          instance.getGameAction(keyCode) : 0;
      // Up and down move half a line; up also stops auto-scroll.
      if (gameAction == Canvas.UP)
      {
        TextRenderer.scrollUp(TextRenderer.getLineHeight() / 2);
        autoScroll = false;
      }
      if (gameAction == Canvas.DOWN)
      {
        TextRenderer.scrollDown(TextRenderer.getLineHeight() / 2);
      }
      if (gameAction == Canvas.LEFT)
      {
        autoScroll = false;
        // Left and right move nearly a page, the height less 45 px, then pause 128 ms so a held
        // key does not skip several pages at once.
        TextRenderer.scrollUp(screenImage.getHeight() - 45);
        Thread.sleep(128L);
      }
      if (gameAction == Canvas.RIGHT)
      {
        TextRenderer.scrollDown(screenImage.getHeight() - 45);
        Thread.sleep(128L);
      }
      // Fire toggles auto-scroll and pauses 256 ms before the next frame.
      if (gameAction == Canvas.FIRE)
      {
        if (autoScroll) {
          autoScroll = false;
        } else {
          autoScroll = true;
        }
        Thread.sleep(256L);
      }
      // Auto-scroll stops near the end: with a content height of 500 and a 320 px screen it stops
      // once the position reaches 210.
      if (TextRenderer.getScrollPosition() >= contentHeight - screenImage.getHeight() + 30) {
        autoScroll = false;
      }
    }
    // Waiting for release keeps the exit key or tap from acting on the main menu.
    do {
      Thread.sleep(64L);
    } while ((lastKey != 0) | (GameScreen.pointerDown != 0));
  }

  /**
   * Lets the player pick stages 1 to 4. GameLevel.stage is written only when a row is confirmed;
   * the right soft key returns without writing it, and runMenu sets it to 0 beforehand and treats
   * 0 as a cancel.
   */
  private static void showLevelSelect()
      throws Exception
  {
    // wait until keys and touch are released
    do
    {
      // The key value is read but only the release condition ends this wait.
      key = lastKey;
      key = key != 0 ?
          instance.getGameAction(key) : 0;
      Thread.sleep(64L);
    }
    while ((lastKey != 0) | (GameScreen.pointerDown != 0));
    // itemCount 5 gives four selectable rows; the empty fifth entry is drawn as a blank row.
    itemCount = 5;
    selected = 1;
    menuItems[0] = "Уровень 1";
    menuItems[1] = "Уровень 2";
    menuItems[2] = "Уровень 3";
    menuItems[3] = "Уровень 4";
    menuItems[4] = "";

    menuItems[25] = "Выбор уровня";
    do
    {
      graphics.setColor(0, 200, 255);
      graphics.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());
      TextRenderer.resetFont(0);
      graphics.setColor(200, 150, 100);
      // The highlight bar sits at selected*rowHeight+4-pos: with rowHeight 15, row 2 and pos 0 it
      // spans y 34 to 49, while row 2's text is drawn at 2*15+textOffset+3.
      graphics.fillRect(0, selected * rowHeight + 4 - pos, screenImage.getWidth(), rowHeight);
      index = 1;
      while (itemCount >= index)
      {
        // the selected item scrolls sideways when it is wider than the screen
        if ((TextRenderer.measureText(menuItems[(index - 1)]) + 10 > screenImage.getWidth()) & (index == selected))
        {
          TextRenderer.drawText(menuItems[(index - 1)], rowHeight - textScroll - 5, index * rowHeight + textOffset - pos + 3);
          // Trace of the sideways scroll: scrollTicks goes 0, 1, 2, then textScroll grows by 1 px
          // per frame while scrollTicks stays at 2, until the text's end plus 10 px fits on
          // screen.
          if ((TextRenderer.measureText(menuItems[(index - 1)]) + 10 > screenImage.getWidth() + textScroll) & (scrollTicks == 2)) {
            textScroll += 1;
          }
          if ((TextRenderer.measureText(menuItems[(index - 1)]) + 10 > screenImage.getWidth() + textScroll) & (scrollTicks < 2)) {
            scrollTicks += 1;
          }
          if ((TextRenderer.measureText(menuItems[(index - 1)]) + 10 > screenImage.getWidth() + textScroll) & (scrollTicks > 2)) {
            scrollTicks = 0;
          }
          // Once the end fits, scrollTicks counts up to 250, holding the text still before it
          // jumps back.
          if ((TextRenderer.measureText(menuItems[(index - 1)]) + 10 <= screenImage.getWidth() + textScroll) & (scrollTicks < 250)) {
            scrollTicks += 1;
          }
          // At 250 textScroll returns to 0, and the next frame sees the text wider again with
          // scrollTicks above 2, so it resets to 0 and the cycle restarts.
          if (scrollTicks == 250) {
            textScroll = 0;
          }
        }
        else
        {
          TextRenderer.drawText(menuItems[(index - 1)], rowHeight - 5, index * rowHeight + textOffset - pos + 3);
        }
        index += 1;
      }
      if (action != 0) {
        Thread.sleep(150L);
      }
      // The bars are painted after the rows, so rows scrolled under the top or bottom edge are
      // hidden.
      graphics.fillRect(0, 0, screenImage.getWidth(), rowHeight);
      graphics.fillRect(0, screenImage.getHeight() - rowHeight, screenImage.getWidth(), rowHeight);
      graphics.setColor(0, 200, 255);
      graphics.fillRect(0, screenImage.getHeight() - rowHeight - 1, screenImage.getWidth(), 1);

      Calendar objCal = Calendar.getInstance();
      objCal.setTime(new Date((int)(System.currentTimeMillis() / 1000L) * 1000L));
      hourText = String.valueOf(objCal.get(Calendar.HOUR_OF_DAY));
      if (hourText.length() == 1)
      {
        hourText = "0" + hourText;
      }
      Calendar objCalm = Calendar.getInstance();
      objCalm.setTime(new Date((int)(System.currentTimeMillis() / 1000L) * 1000L));
      minuteText = String.valueOf(objCalm.get(Calendar.MINUTE));
      if (minuteText.length() == 1)
      {
        minuteText = "0" + minuteText;
      }
      graphics.drawLine(TextRenderer.measureText(" Выбор "), screenImage.getHeight() - rowHeight, TextRenderer.measureText(" Выбор "), screenImage.getHeight());
      graphics.drawLine(screenImage.getWidth() - TextRenderer.measureText(" Назад "), screenImage.getHeight() - rowHeight, screenImage.getWidth() - TextRenderer.measureText(" Назад "), screenImage.getHeight());

      TextRenderer.drawText(menuItems[25], MathUtil.toPixel(MathUtil.toIndex((screenImage.getWidth() - TextRenderer.measureText(menuItems[25])) / 2)), -2 + textOffset);

      TextRenderer.drawText(" Выбор", 0, screenImage.getHeight() - rowHeight - 2);

      TextRenderer.drawText("Назад", screenImage.getWidth() - TextRenderer.measureText("Назад "), screenImage.getHeight() - rowHeight - 2);


      TextRenderer.drawText(new StringBuffer().append(hourText).append(':').append(minuteText).toString(), MathUtil.toPixel(MathUtil.toIndex((screenImage.getWidth() - TextRenderer.measureText(new StringBuffer().append(hourText).append(':').append(minuteText).toString())) / 2)), screenImage.getHeight() - rowHeight - 2);

      instance.repaint();
      instance.serviceRepaints();
      Thread.sleep(1L);

      if (true)
      {
        key = lastKey;
        action = key != 0 ?
            instance.getGameAction(key) : 0;
        touchX = 0;
        touchY = 0;
        if (GameScreen.isPointerDown() != 0)
        {
          touchX = GameScreen.getPointerX();
          touchY = GameScreen.getPointerY();
          if (GameScreen.getDragX() != lastTouchX) {
            touchX = GameScreen.getDragX();
          }
          if (GameScreen.getDragY() != lastTouchY) {
            touchY = GameScreen.getDragY();
          }
          // The frame-to-frame move counts only after the first frame of a touch, since lastDragY
          // is 0 until then.
          if ((lastDragY > 0) & (lastDragY != lastTouchY)) {
            scrollDelta = (lastDragY - touchY);
          } else {
            scrollDelta = 0;
          }
          lastDragY = touchY;
          // A move larger than half a row, more than 7 px with rowHeight 15, scrolls the list and
          // marks the touch as a drag.
          if (Math.abs(scrollDelta) > rowHeight / 2)
          {
            dragging = -1;
            pos += scrollDelta;
          }
          else
          {
            // The bottom-bar and swipe mapping to soft keys here matches the one in showAbout.
            if (touchY > screenImage.getHeight() - rowHeight - 5)
            {
              if (touchX < 75) {
                key = leftSoftKey;
              }
              if (touchX > screenImage.getWidth() - 75) {
                key = rightSoftKey;
              }
            }
            scrollDelta = (GameScreen.getPointerX() - touchX);
            if (scrollDelta < -((screenImage.getWidth() << 1) / 3)) {
              key = rightSoftKey;
            }
            if (scrollDelta > (screenImage.getWidth() << 1) / 3) {
              key = leftSoftKey;
            }
            // A tap maps to row (touchY-4+pos)/rowHeight: with rowHeight 15 and pos 0, touchY 40
            // gives row 2. Taps on the bars are ignored by the y limits.
            if ((dragging == 0) & (touchY > 19) & (touchY < screenImage.getHeight() - 14))
            {
              // Tapping the row that is already selected confirms it as the left soft key would.
              if ((touchY - 4 + pos) / rowHeight == selected)
              {
                key = leftSoftKey;
              }
              else
              {
                selected = ((touchY - 4 + pos) / rowHeight);

                // In the next frame a touch still on this row counts as a tap on the selected row
                // and confirms it; the 200 ms pause leaves time to lift the finger first.
                Thread.sleep(200L);
              }
              // A move of more than 200 px between press and drag point also counts as a swipe to
              // a soft key.
              scrollDelta = (GameScreen.getPointerX() - GameScreen.getDragX());
              if (scrollDelta < -200) {
                key = rightSoftKey;
              }
              if (scrollDelta > 200) {
                key = leftSoftKey;
              }
            }
            // The selection wraps, so moving above row 1 lands on row itemCount-1 and moving past
            // that row lands on row 1.
            if (selected <= 0) {
              selected = (itemCount - 1);
            }
            if (selected > itemCount - 1) {
              selected = 1;
            }
          }
        }
        else
        {
          lastTouchX = GameScreen.getDragX();
          lastTouchY = GameScreen.getDragY();
          lastDragY = 0;

          // After release a negative pos shrinks toward 0 by a quarter each frame, for example
          // -20, -15, -11, -8.
          if (pos < 0) {
            pos = pos * 3 / 4;
          }
          dragging = 0;
          // The scroll limit is itemCount*rowHeight-height+50: with 6 rows of 15 px on a 320 px
          // screen it is -180. When the content is short enough, any pos above the limit shrinks
          // by a quarter per frame, so 40 becomes 30, then 22.
          if (itemCount * rowHeight > screenImage.getHeight() - (rowHeight << 1) & (pos > itemCount * rowHeight - screenImage.getHeight() + 50))
          {
            // Longer content eases back by a quarter of the overshoot each frame.
            pos -= (pos - (itemCount * rowHeight - screenImage.getHeight() + 50)) / 4;
          }
          else if (itemCount * rowHeight <= screenImage.getHeight() - (rowHeight << 1) & (pos > itemCount * rowHeight - screenImage.getHeight() + 50))
          {
            pos = pos * 3 / 4;
          }
        }
        if (action == Canvas.DOWN) {
          selected += 1;
        }
        if (action == Canvas.UP) {
          selected -= 1;
        }
      }
      else
      {
        key = 0;
        action = 0;
      }
      // The fire key or the left soft key confirms the selection. action is forced to FIRE so the
      // loop ends.
      if ((action == Canvas.FIRE) | (key == leftSoftKey))
      {
        GameLevel.stage = selected;
        action = Canvas.FIRE;
      }
      // The right soft key ends the loop by forcing FIRE while leaving GameLevel.stage unchanged.
      if (key == rightSoftKey) {
        action = Canvas.FIRE;
      }
      if (selected <= 0) {
        selected = (itemCount - 1);
      }
      if (selected > itemCount - 1) {
        selected = 1;
      }
      // On screens up to 400 px high, pos is recomputed from the selection each frame: when the
      // selected row lies beyond the value MathUtil derives from the rows fitting into height-50,
      // pos becomes selected*rowHeight-height+50; otherwise it is 0.
      if (screenImage.getHeight() <= 400)
      {
        if (selected - MathUtil.toPixel(MathUtil.toIndex((screenImage.getHeight() - 50) / rowHeight)) > 0) {
          pos = (selected * rowHeight - screenImage.getHeight() + 50);
        } else {
          pos = 0;
        }
      }
    }
    while (action != Canvas.FIRE);
    // The main menu's rows, count and title are restored before returning, since runMenu's loop
    // keeps drawing from menuItems and itemCount; the main selection restarts at row 1.
    itemCount = 6;
    selected = 1;
    menuItems[0] = "Новая игра";
    menuItems[1] = "Выбор уровня";
    menuItems[2] = "Музыка";
    menuItems[3] = "Об игре";
    menuItems[4] = "Выход";

    menuItems[25] = "Приключения Львенка";
    do
    {
      // The key value is read but only the release condition ends this wait.
      key = lastKey;
      key = key != 0 ?
          instance.getGameAction(key) : 0;
      Thread.sleep(64L);
    }
    while ((lastKey != 0) | (GameScreen.pointerDown != 0));
  }

  /**
   * Initialises all shared state and then loops forever; it leaves only by an exception or by
   * blocking the thread after destroyApp.
   */
  private static void runMenu()
      throws Exception
  {
    random = new Random();
    counters = new int[25];
    phase = 0;
    lastKey = 0;
    key = 0;
    action = 0;
    itemCount = 0;
    index = 0;
    selected = 0;
    rowHeight = 0;
    textOffset = 0;
    pending = 0;
    touchX = 0;
    touchY = 0;
    pos = 0;
    rightSoftKey = 0;
    leftSoftKey = 0;
    spare = 0;
    textScroll = 0;
    scrollTicks = 0;
    scrollDelta = 0;
    lastTouchX = 0;
    lastTouchY = 0;
    lastDragY = 0;
    spareCount = 0;
    stream = null;
    hourText = new String();
    minuteText = new String();
    label = new String();
    // Slot 25 holds the title; counters[0] serves as the loop index that fills all 26 slots with
    // empty strings, so unused rows draw as blank text.
    menuItems = new String[26];
    counters[0] = 0;
    do
    {
      menuItems[counters[0]] = new String();
      counters[0] += 1;
    } while (counters[0] <= 25);
    dragging = 0;

    musicPlaying = 0;



    // Only 320 and 360 px high screens show a splash image named after the height, such as
    // main_320.png, for 3 seconds.
    if ((screenImage.getHeight() == 320) | (screenImage.getHeight() == 360))
    {
      graphics.drawImage(Image.createImage(new StringBuffer().append("main_").append(screenImage.getHeight()).append(".png").toString()), 0, 0, Graphics.TOP | Graphics.LEFT);


      instance.repaint();
      instance.serviceRepaints();
      Thread.sleep(3000L);
    }
    graphics.drawString(PlatformDetector.getVendor(), 240, 320, Graphics.TOP | Graphics.LEFT);

    leftSoftKey = PlatformDetector.getLeftKeyCode();
    rightSoftKey = PlatformDetector.getRightKeyCode();
    GameScreen.init();
    // Each of the three sound calls that returns anything other than -1 ends the application.
    musicPlaying = -1;
    if (SoundPlayer.loadSound("/mus.mid", "audio/midi") != -1)
    {
      FW.instance.destroyApp(true);
      // Joining the current thread on itself never returns normally, so execution stops here after
      // destroyApp.
      Thread.currentThread().join();
      Thread.sleep(1000L);
    }
    if (SoundPlayer.loopSound(-1) != -1)
    {
      FW.instance.destroyApp(true);
      Thread.currentThread().join();
      Thread.sleep(1000L);
    }
    if (SoundPlayer.playSound() != -1)
    {
      FW.instance.destroyApp(true);
      Thread.currentThread().join();
      Thread.sleep(1000L);
    }
    itemCount = 6;
    selected = 1;

    // The font is loaded before getLineHeight is used below for textOffset.
    TextRenderer.init(1);
    TextRenderer.resetFont(0);
    TextRenderer.loadFont("Fnt");

    // Rows take a 21st of the height but at least 15 px: 320 gives 15, 360 gives 17, and 240 gives
    // 11, raised to 15.
    rowHeight = (screenImage.getHeight() / 21);
    if (rowHeight < 15) {
      rowHeight = 15;
    }
    if (rowHeight > 15) {
      // With rowHeight 17 and a line height of 13, textOffset is 2.
      textOffset = ((rowHeight - TextRenderer.getLineHeight()) / 2);
    }
    menuItems[0] = "Новая игра";
    menuItems[1] = "Выбор уровня";
    menuItems[2] = "Музыка";
    menuItems[3] = "Об игре";
    menuItems[4] = "Выход";

    menuItems[25] = "Приключения Львенка";
    // Each pass draws one frame, reads input, acts on it and then fixes the selection and scroll.
    while (true)
    {
      graphics.setColor(0, 200, 255);
      graphics.fillRect(0, 0, screenImage.getWidth(), screenImage.getHeight());
      TextRenderer.resetFont(0);
      graphics.setColor(200, 150, 100);
      graphics.fillRect(0, selected * rowHeight + 4 - pos, screenImage.getWidth(), rowHeight);
      index = 1;
      while (itemCount >= index)
      {
        // the selected item scrolls sideways when it is wider than the screen
        if ((TextRenderer.measureText(menuItems[(index - 1)]) + 10 > screenImage.getWidth()) & (index == selected))
        {
          TextRenderer.drawText(menuItems[(index - 1)], rowHeight - textScroll - 5, index * rowHeight + textOffset - pos + 3);
          if ((TextRenderer.measureText(menuItems[(index - 1)]) + 10 > screenImage.getWidth() + textScroll) & (scrollTicks == 2)) {
            textScroll += 1;
          }
          if ((TextRenderer.measureText(menuItems[(index - 1)]) + 10 > screenImage.getWidth() + textScroll) & (scrollTicks < 2)) {
            scrollTicks += 1;
          }
          if ((TextRenderer.measureText(menuItems[(index - 1)]) + 10 > screenImage.getWidth() + textScroll) & (scrollTicks > 2)) {
            scrollTicks = 0;
          }
          if ((TextRenderer.measureText(menuItems[(index - 1)]) + 10 <= screenImage.getWidth() + textScroll) & (scrollTicks < 250)) {
            scrollTicks += 1;
          }
          if (scrollTicks == 250) {
            textScroll = 0;
          }
        }
        else
        {
          TextRenderer.drawText(menuItems[(index - 1)], rowHeight - 5, index * rowHeight + textOffset - pos + 3);
        }
        index += 1;
      }
      // A pause of 150 ms also follows a left soft key, not only a game action.
      if ((action != 0) | (key == leftSoftKey)) {
        Thread.sleep(150L);
      }
      graphics.fillRect(0, 0, screenImage.getWidth(), rowHeight);
      graphics.fillRect(0, screenImage.getHeight() - rowHeight, screenImage.getWidth(), rowHeight);
      graphics.setColor(0, 200, 255);
      graphics.fillRect(0, screenImage.getHeight() - rowHeight - 1, screenImage.getWidth(), 1);

      Calendar objCal = Calendar.getInstance();
      objCal.setTime(new Date((int)(System.currentTimeMillis() / 1000L) * 1000L));
      hourText = String.valueOf(objCal.get(Calendar.HOUR_OF_DAY));
      if (hourText.length() == 1)
      {
        hourText = "0" + hourText;
      }
      Calendar objCalm = Calendar.getInstance();
      objCalm.setTime(new Date((int)(System.currentTimeMillis() / 1000L) * 1000L));
      minuteText = String.valueOf(objCalm.get(Calendar.MINUTE));
      if (minuteText.length() == 1)
      {
        minuteText = "0" + minuteText;
      }
      graphics.drawLine(TextRenderer.measureText(" Выбор "), screenImage.getHeight() - rowHeight, TextRenderer.measureText(" Выбор "), screenImage.getHeight());
      graphics.drawLine(screenImage.getWidth() - TextRenderer.measureText(" Выход "), screenImage.getHeight() - rowHeight, screenImage.getWidth() - TextRenderer.measureText(" Выход "), screenImage.getHeight());

      TextRenderer.drawText(menuItems[25], MathUtil.toPixel(MathUtil.toIndex((screenImage.getWidth() - TextRenderer.measureText(menuItems[25])) / 2)), -2 + textOffset);

      TextRenderer.drawText(" Выбор", 0, screenImage.getHeight() - rowHeight - 2);

      TextRenderer.drawText("Выход", screenImage.getWidth() - TextRenderer.measureText("Выход "), screenImage.getHeight() - rowHeight - 2);

      TextRenderer.drawText(new StringBuffer().append(hourText).append(':').append(minuteText).toString(), MathUtil.toPixel(MathUtil.toIndex((screenImage.getWidth() - TextRenderer.measureText(new StringBuffer().append(hourText).append(':').append(minuteText).toString())) / 2)), screenImage.getHeight() - rowHeight - 2);

      instance.repaint();
      instance.serviceRepaints();
      Thread.sleep(1L);

      if (true)
      {
        key = lastKey;
        action = key != 0 ?
            instance.getGameAction(key) : 0;
        touchX = 0;
        touchY = 0;
        if (GameScreen.isPointerDown() != 0)
        {
          touchX = GameScreen.getPointerX();
          touchY = GameScreen.getPointerY();
          if (GameScreen.getDragX() != lastTouchX) {
            touchX = GameScreen.getDragX();
          }
          if (GameScreen.getDragY() != lastTouchY) {
            touchY = GameScreen.getDragY();
          }
          if ((lastDragY > 0) & (lastDragY != lastTouchY)) {
            scrollDelta = (lastDragY - touchY);
          } else {
            scrollDelta = 0;
          }
          lastDragY = touchY;
          if (Math.abs(scrollDelta) > rowHeight / 2)
          {
            dragging = -1;
            pos += scrollDelta;
          }
          else
          {
            if (touchY > screenImage.getHeight() - rowHeight - 5)
            {
              if (touchX < 75) {
                key = leftSoftKey;
              }
              if (touchX > screenImage.getWidth() - 75) {
                key = rightSoftKey;
              }
            }
            scrollDelta = (GameScreen.getPointerX() - touchX);
            if (scrollDelta < -((screenImage.getWidth() << 1) / 3)) {
              key = rightSoftKey;
            }
            if (scrollDelta > (screenImage.getWidth() << 1) / 3) {
              key = leftSoftKey;
            }
            if ((dragging == 0) & (touchY > 19) & (touchY < screenImage.getHeight() - 14))
            {
              if ((touchY - 4 + pos) / rowHeight == selected)
              {
                key = leftSoftKey;
              }
              else
              {
                selected = ((touchY - 4 + pos) / rowHeight);

                Thread.sleep(200L);
              }
              scrollDelta = (GameScreen.getPointerX() - GameScreen.getDragX());
              if (scrollDelta < -200) {
                key = rightSoftKey;
              }
              if (scrollDelta > 200) {
                key = leftSoftKey;
              }
            }
            if (selected <= 0) {
              selected = (itemCount - 1);
            }
            if (selected > itemCount - 1) {
              selected = 1;
            }
          }
        }
        else
        {
          lastTouchX = GameScreen.getDragX();
          lastTouchY = GameScreen.getDragY();
          lastDragY = 0;

          if (pos < 0) {
            pos = pos * 3 / 4;
          }
          dragging = 0;
          if (itemCount * rowHeight > screenImage.getHeight() - (rowHeight << 1) & (pos > itemCount * rowHeight - screenImage.getHeight() + 50))
          {
            pos -= (pos - (itemCount * rowHeight - screenImage.getHeight() + 50)) / 4;
          }
          else if (itemCount * rowHeight <= screenImage.getHeight() - (rowHeight << 1) & (pos > itemCount * rowHeight - screenImage.getHeight() + 50))
          {
            pos = pos * 3 / 4;
          }
        }
        if (action == Canvas.DOWN) {
          selected += 1;
        }
        if (action == Canvas.UP) {
          selected -= 1;
        }
      }
      else
      {
        key = 0;
        action = 0;
      }
      // The right soft key closes the application from the main menu.
      if (key == rightSoftKey)
      {
        FW.instance.destroyApp(true);
        Thread.currentThread().join();
        Thread.sleep(1000L);
      }
      // Fire, the left soft key or a tap on the selected row runs the entry: row 1 starts at stage
      // 1, row 2 opens level selection, row 3 toggles music, row 4 shows the text screen and row 5
      // exits.
      if ((action == Canvas.FIRE) | (key == leftSoftKey))
      {
        if (selected == 1)
        {
          GameLevel.stage = 1;
          GameLevel.load();
          GameLevel.runGameLoop();
        }
        if (selected == 2)
        {
          // Stage 0 marks a cancelled choice, so the level is loaded and run only if
          // showLevelSelect stored a stage above 0.
          GameLevel.stage = 0;
          showLevelSelect();
          if (GameLevel.stage > 0) {
            GameLevel.load();
          }
          if (GameLevel.stage > 0) {
            GameLevel.runGameLoop();
          }
        }
        if (selected == 3)
        {
          // Music stops when musicPlaying is non-zero; otherwise the track is loaded, looped and
          // started again, with the same exit on an unexpected result.
          if (musicPlaying != 0) {
            SoundPlayer.stopSound();
            musicPlaying = 0;
          }
          else
          {
            if (SoundPlayer.loadSound("/mus.mid", "audio/midi") != -1)
            {
              FW.instance.destroyApp(true);
              Thread.currentThread().join();
              Thread.sleep(1000L);
            }
            if (SoundPlayer.loopSound(-1) != -1)
            {
              FW.instance.destroyApp(true);
              Thread.currentThread().join();
              Thread.sleep(1000L);
            }
            if (SoundPlayer.playSound() != -1)
            {
              FW.instance.destroyApp(true);
              Thread.currentThread().join();
              Thread.sleep(1000L);
            }
            musicPlaying = -1;
          }
        }
        if (selected == 4) {
          showAbout();
        }
        if (selected == 5)
        {
          FW.instance.destroyApp(true);
          Thread.currentThread().join();
          Thread.sleep(1000L);
        }
      }
      if (selected <= 0) {
        selected = (itemCount - 1);
      }
      if (selected > itemCount - 1) {
        selected = 1;
      }
      // On screens up to 400 px high this rule overrides the drag and overscroll handling above,
      // tying pos to the selected row.
      if (screenImage.getHeight() <= 400)
      {
        if (selected - MathUtil.toPixel(MathUtil.toIndex((screenImage.getHeight() - 50) / rowHeight)) > 0) {
          pos = (selected * rowHeight - screenImage.getHeight() + 50);
        } else {
          pos = 0;
        }
      }
    }
  }
}
