/*
 * Runs a tile-based platform stage, drawing through GameScreen2.graphics and repainting
 * GameScreen2.instance. load reads per-stage text resources: a 20-row by 100-column solid map, a
 * background overlay map, six enemy starts, the player start and the goal. It also cuts the sprite
 * sheets into frames. runGameLoop then draws each frame and turns touches into keypad codes. It
 * moves enemies and the player with sub-tile offsets and checks deaths, falls and the goal, until
 * playerX drops to 0. playDialogue shows one section of the stage's text, either before play or on
 * reaching the goal, after which load restarts or advances the stage. All state is static and
 * shared, including the loop counters index and column.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLevel {

    /**
     * 0 is replaced by 1 in load; 1 to 4 are playable stages and also pick the goal sprite
     * friendSprites[stage - 1]; 5 plays the ending scene.
     */
    public static int stage;

    /**
     * Loop counters shared by all methods here; load overwrites index and column and playDialogue
     * overwrites index, so runGameLoop calls them only outside its own loops over these counters.
     */
    private static int index;
    private static int column;
    /**
     * Position inside the current tile in 2-pixel steps; the game loop wraps a value past 7 or -7
     * into the neighbouring tile.
     */
    private static int playerOffsetX;
    private static int playerOffsetY;
    /**
     * Half the screen width: the screen x where the camera position posX lands.
     */
    private static int centerX;
    /**
     * Counts down from 30 during a jump; its value sets how far the player rises each frame.
     */
    private static int jumpTimer;
    private static int action;
    /**
     * 0 after moving left or starting a left jump, -1 after moving right or starting a right jump;
     * chooses between poses 11 and 13.
     */
    private static int direction;
    private static int dir;
    /**
     * 0 while alive, -1 once an enemy touches the player, which makes the loop restart the stage.
     */
    private static int dead;
    private static int timeMillis;
    /**
     * Nonzero makes the loop play the first section of the stage text; playDialogue clears it.
     */
    private static int introPending;
    private static int goalX;
    private static int goalY;
    private static int jumpFlag;
    /**
     * While the player is unsupported it is set to 15 and decremented in the same frame, so it
     * reads 14 in the air and needs 14 grounded frames to reach 0. A test for 0 means settled on
     * the ground; a test for > 12 means airborne or just landed.
     */
    private static int airTimer;
    private static int animCounter;
    /**
     * 1-based column and row of the player's tile; playerX also keeps runGameLoop running while
     * above 0.
     */
    private static int playerX;
    private static int playerY;
    /**
     * Camera position in world pixels, derived from the player's tile and offset and then clamped
     * to the map.
     */
    private static int posX;
    private static int posY;
    /**
     * Odd 1-based base index into playerSprites; walkFrame (0 or 1) is added to choose the drawn
     * frame.
     */
    private static int pose;
    private static int walkFrame;
    private static int screenX;
    private static int timeStart;

    /**
     * Indexed [row][column]; each cell holds one digit, 0 for empty, and any nonzero value is
     * solid and drawn as tiles[value - 1] from the sheet's top half.
     */
    private static int[][] tileMap;
    /**
     * Drawn with tiles[value + 8] from the sheet's bottom half, beneath tileMap, and never checked
     * for collision.
     */
    private static int[][] tileMapOverlay;
    /**
     * Per enemy: [0] column, [1] row, [2] offset in 2-px steps, [3] animation counter 0 to 15, [4]
     * frame 0 or 1, [5] state (1 walking right, 3 walking left, 0 defeated). An enemy with column
     * 1 or less is never drawn or updated.
     */
    private static int[][] enemies;

    private static Image[] tiles;
    private static Image[] playerSprites;
    private static Image[] friendSprites;
    private static Image[] enemySprites;

    static {
        stage = 0;
        tileMap = new int[20][100];
        tileMapOverlay = new int[20][100];
        enemies = new int[6][6];

        // placeholder images until load() replaces them
        {
            {
                // Array sizes match what load fills: 16 player frames, 5 enemy frames, 4 friend
                // frames and 18 tiles in two rows of 9.
                playerSprites = new Image[16];
                GameScreen2.counters[0] = 0;
                do {
                    playerSprites[GameScreen2.counters[0]] = Image.createImage(1, 1);
                    GameScreen2.counters[0]++;
                } while (GameScreen2.counters[0] <= 15);
            }

            {
                enemySprites = new Image[5];
                GameScreen2.counters[0] = 0;
                do {
                    enemySprites[GameScreen2.counters[0]] = Image.createImage(1, 1);
                    GameScreen2.counters[0]++;
                } while (GameScreen2.counters[0] <= 4);
            }

            {
                friendSprites = new Image[4];
                GameScreen2.counters[0] = 0;
                do {
                    friendSprites[GameScreen2.counters[0]] = Image.createImage(1, 1);
                    GameScreen2.counters[0]++;
                } while (GameScreen2.counters[0] <= 3);
            }

            {
                tiles = new Image[18];
                GameScreen2.counters[0] = 0;
                do {
                    tiles[GameScreen2.counters[0]] = Image.createImage(1, 1);
                    GameScreen2.counters[0]++;
                } while (GameScreen2.counters[0] <= 17);
            }
        }

        jumpFlag = 0;
        direction = 0;
        action = 0;
        pose = 0;
        dead = 0;
        introPending = 0;
    }


    // maps Windows-1251 letters to Unicode Cyrillic and control characters (except newline) to spaces
    private static String convertText(String s) {
        // Built by repeated concatenation, so an empty input gives an empty string. Only the low
        // byte of each character is kept; byte 192 becomes 192 + 848 = 1040, and bytes 128 to 191
        // pass through unchanged.
        String out = new String();
        for (int i = 0; s.length() - 1 >= i; i++) {
            int code = ResourceUtil.charCodeAt(s, i) & 0xFF;
            if (code >= 192) code += 848;
            else if (code < 32 & code != 10) {
                code = 32;
            }
            out = out + (char) code;
        }
        return out;
    }

    /**
     * Plays one section of /text<stage>.txt, shown one line at a time. With introPending set it
     * plays the first section; otherwise it plays the section after the first "###" line. Each
     * line starts with a digit 1 to 5 choosing a face, and the rest is wrapped text. A "###" line
     * ends the section, and the method blocks until the player advances each line.
     */
    private static void playDialogue() {
        try {
            String line = new String();

            Image[] faces = new Image[5];
            GameScreen2.counters[0] = 0;
            while (GameScreen2.counters[0] <= 4) {
                faces[GameScreen2.counters[0]] = Image.createImage(1, 1);
                GameScreen2.counters[0]++;
            }

            // The text area starts at x 37, to the right of the face drawn at x 5, inside the same
            // 55-pixel band as the panel.
            TextRenderer.setArea(37, 3, GameScreen2.screenImage.getWidth() - 44, 55);

            // load all 5 face images
            index = 1;
            while (5 >= index) {
                faces[index - 1] = Image.createImage(new StringBuffer("/face").append(index).append(".png").toString());
                index++;
            }

            InputStream in = ResourceUtil.openResource(new StringBuffer("/text").append(stage).append(".txt").toString());

            // without a pending intro, skip the intro section up to the first "###"
            if (introPending == 0) {
                while (convertText(ResourceUtil.readLine(in)).compareTo("###") != 0)
                    ;
            }
            line = convertText(ResourceUtil.readLine(in));
            while (line.compareTo("###") != 0) {
                GameScreen2.graphics.setColor(200, 150, 100);
                // Panel: a filled 55-pixel band with four nested 1-pixel rectangles forming a
                // 4-pixel border.
                GameScreen2.graphics.fillRect(0, 0, GameScreen2.screenImage.getWidth(), 55);
                GameScreen2.graphics.setColor(0, 150, 0);
                GameScreen2.graphics.drawRect(0, 0, GameScreen2.screenImage.getWidth() - 1, 55);
                GameScreen2.graphics.drawRect(1, 1, GameScreen2.screenImage.getWidth() - 3, 53);
                GameScreen2.graphics.drawRect(2, 2, GameScreen2.screenImage.getWidth() - 5, 51);
                GameScreen2.graphics.drawRect(3, 3, GameScreen2.screenImage.getWidth() - 7, 49);
                // The line's first character picks the face, so digit 1 draws faces[0], loaded
                // from /face1.png.
                GameScreen2.graphics.drawImage(faces[ResourceUtil.parseInt(line.substring(0, 1)) - 1], 5, 5, Graphics.TOP | Graphics.LEFT);
                index = TextRenderer.wrapText(line.substring(1, line.length()), 0);
                TextRenderer.paint();
                GameScreen2.instance.repaint();
                GameScreen2.instance.serviceRepaints();
                // Waiting for the pointer to be released keeps the tap that advanced the previous
                // line from also skipping this one.
                Thread.sleep(100L);
                // wait until the pointer is released
                do {
                    Thread.sleep(10L);
                } while (GameScreen.pointerDown != 0);
                // The next line is read before the wait, so the wait below covers only the
                // player's input.
                line = convertText(ResourceUtil.readLine(in));
                // wait for a key press or a tap
                do {
                    // Any nonzero GameScreen2.lastKey or a pointer press ends the wait; action is
                    // borrowed here and is overwritten each frame by the game loop.
                    action = GameScreen2.lastKey;
                    Thread.sleep(10L);
                } while (action == 0
                        & GameScreen.pointerDown == 0);

            }
            ResourceUtil.closeStream(in);
            // Cleared so the loop does not replay the first section, and so the call made at the
            // goal skips to the second section.
            introPending = 0;
            Thread.sleep(100L);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Builds the current stage, or plays the ending when stage is 5. The game loop calls it after
     * a death, after the player reaches row 20 and after a goal advances stage, so each call puts
     * the player back at the stage's start.
     */
    public static void load() {
        try {
            String s = new String();
            if (stage == 0) stage = 1;
            if (stage == 5) {
                playerSprites[0] = Image.createImage("/leo.png");
                playerSprites[1] = Image.createImage("/otter.png");
                // 85 frames of 2 px each: the left image moves from x -158 to 10 and the right one
                // from width + 8 to width - 160.
                for (index = 1; 85 >= index; index++) {
                    GradientPainter.drawGradient(0x69B2C9, 0xFFFF, 0, 0, GameScreen2.screenImage.getWidth(), GameScreen2.screenImage.getHeight());
                    GameScreen2.graphics.drawImage(playerSprites[0], -160 + (index << 1), (GameScreen2.screenImage.getHeight() - 150) / 2, Graphics.TOP | Graphics.LEFT);
                    GameScreen2.graphics.drawImage(playerSprites[1], GameScreen2.screenImage.getWidth() + 10 - (index << 1), (GameScreen2.screenImage.getHeight() - 150) / 2, Graphics.TOP | Graphics.LEFT);
                    GameScreen2.instance.repaint();
                    GameScreen2.instance.serviceRepaints();
                    Thread.sleep(10L);
                }
                Thread.sleep(3000L);
            } else {
                // Set on every normal load, so the intro dialogue also replays after a restart
                // caused by a death.
                introPending = -1;
                InputStream map = ResourceUtil.openResource(new StringBuffer("/map").append(stage).append(".txt").toString());
                // Each of the 20 lines must hold at least 100 characters, and each character is
                // parsed as a single digit.
                for (index = 1; 20 >= index; index++) {
                    s = ResourceUtil.readLine(map);
                    for (column = 1; 100 >= column; column++) {
                        tileMap[index - 1][column - 1] = ResourceUtil.parseInt(String.valueOf((char) ResourceUtil.charCodeAt(s, column - 1)));
                    }
                }
                ResourceUtil.closeStream(map);
                map = ResourceUtil.openResource(new StringBuffer("/map").append(stage).append("b.txt").toString());
                for (index = 1; 20 >= index; index++) {
                    s = ResourceUtil.readLine(map);
                    for (column = 1; 100 >= column; column++) {
                        tileMapOverlay[index - 1][column - 1] = ResourceUtil.parseInt(String.valueOf((char) ResourceUtil.charCodeAt(s, column - 1)));
                    }
                }
                ResourceUtil.closeStream(map);
                map = ResourceUtil.openResource(new StringBuffer("/map").append(stage).append("s.txt").toString());
                // Six enemy lines give a two-digit column at positions 0-1 and a two-digit row at
                // 3-4, with position 2 ignored; each enemy starts walking left (state 3) at offset
                // 0.
                for (index = 1; 6 >= index; index++) {
                    s = ResourceUtil.readLine(map);
                    enemies[index - 1][0] = ResourceUtil.parseInt(new StringBuffer(String.valueOf((char) ResourceUtil.charCodeAt(s, 0))).append((char) ResourceUtil.charCodeAt(s, 1)).toString());
                    enemies[index - 1][1] = ResourceUtil.parseInt(new StringBuffer(String.valueOf((char) ResourceUtil.charCodeAt(s, 3))).append((char) ResourceUtil.charCodeAt(s, 4)).toString());
                    enemies[index - 1][2] = 0;
                    enemies[index - 1][5] = 3;
                }
                // One more line holds the player start and a final line the goal, in the same
                // two-digit layout.
                s = ResourceUtil.readLine(map);
                playerX = ResourceUtil.parseInt(new StringBuffer(String.valueOf((char) ResourceUtil.charCodeAt(s, 0))).append((char) ResourceUtil.charCodeAt(s, 1)).toString());
                playerY = ResourceUtil.parseInt(new StringBuffer(String.valueOf((char) ResourceUtil.charCodeAt(s, 3))).append((char) ResourceUtil.charCodeAt(s, 4)).toString());
                s = ResourceUtil.readLine(map);
                goalX = ResourceUtil.parseInt(new StringBuffer(String.valueOf((char) ResourceUtil.charCodeAt(s, 0))).append((char) ResourceUtil.charCodeAt(s, 1)).toString());
                goalY = ResourceUtil.parseInt(new StringBuffer(String.valueOf((char) ResourceUtil.charCodeAt(s, 3))).append((char) ResourceUtil.charCodeAt(s, 4)).toString());
                ResourceUtil.closeStream(map);
                // The sheet goes into the last slot and becomes ImageCutter's source, then is cut
                // into 16 equal frames; frame 16 overwrites that slot. A 480-pixel-wide sheet
                // gives frames 480 / 16 = 30 px wide.
                playerSprites[15] = Image.createImage("/lion.png");
                ImageCutter.setSource(playerSprites[15]);
                for (index = 1; 16 >= index; index++) {
                    playerSprites[index - 1] = ImageCutter.cropImage((index - 1) * MathUtil.toInt(MathUtil.toReal(playerSprites[15].getWidth() / 16)), 0, MathUtil.toInt(MathUtil.toReal(playerSprites[15].getWidth() / 16)), playerSprites[15].getHeight());
                }
                ImageCutter.reset();
                // Same pattern with 5 frames; the fifth, enemySprites[4], is drawn for defeated
                // enemies.
                enemySprites[4] = Image.createImage("/monk.png");
                ImageCutter.setSource(enemySprites[4]);
                for (index = 1; 5 >= index; index++) {
                    enemySprites[index - 1] = ImageCutter.cropImage((index - 1) * MathUtil.toInt(MathUtil.toReal(enemySprites[4].getWidth() / 5)), 0, MathUtil.toInt(MathUtil.toReal(enemySprites[4].getWidth() / 5)), enemySprites[4].getHeight());
                }
                ImageCutter.reset();
                friendSprites[3] = Image.createImage("/friend.png");
                ImageCutter.setSource(friendSprites[3]);
                for (index = 1; 4 >= index; index++) {
                    friendSprites[index - 1] = ImageCutter.cropImage((index - 1) * MathUtil.toInt(MathUtil.toReal(friendSprites[3].getWidth() / 4)), 0, MathUtil.toInt(MathUtil.toReal(friendSprites[3].getWidth() / 4)), friendSprites[3].getHeight());
                }
                ImageCutter.reset();
                // The tile sheet is two rows of 9 cells: the top half fills tiles[0..8] for
                // tileMap and the bottom half fills tiles[9..17] for the overlay map.
                tiles[17] = Image.createImage("/tile.png");
                ImageCutter.setSource(tiles[17]);
                for (index = 1; 9 >= index; index++) {
                    tiles[index - 1] = ImageCutter.cropImage((index - 1) * MathUtil.toInt(MathUtil.toReal(tiles[17].getWidth() / 9)), 0, MathUtil.toInt(MathUtil.toReal(tiles[17].getWidth() / 9)), tiles[17].getHeight() / 2);
                }
                for (index = 1; 9 >= index; index++) {
                    tiles[index + 9 - 1] = ImageCutter.cropImage((index - 1) * MathUtil.toInt(MathUtil.toReal(tiles[17].getWidth() / 9)), tiles[17].getHeight() / 2, MathUtil.toInt(MathUtil.toReal(tiles[17].getWidth() / 9)), tiles[17].getHeight() / 2);
                }
                ImageCutter.reset();
                pose = 1;
                playerOffsetX = 0;
                playerOffsetY = 0;
                // posX is clamped so column 1 starts at screen x 0 and the 3000-pixel map (100
                // columns of 30 px) leaves no gap on the right. With a 240-pixel screen, centerX
                // is 120 and posX stays within 120 to 2880.
                centerX = GameScreen2.screenImage.getWidth() / 2;
                jumpFlag = 0;
                posX = playerX * 30 + (playerOffsetX << 1);
                dead = 0;
                if (centerX - posX > 0) posX = centerX;
                if (3000 + centerX - posX < GameScreen2.screenImage.getWidth()) posX = 3000 - centerX;
                // Set only on screens under 640 px tall, otherwise it keeps its previous value. It
                // puts the player at screen y height / 2 + 10 (170 on a 320-pixel screen), and the
                // clamp at 0 keeps row 20 from rising above the bottom edge.
                if (GameScreen2.screenImage.getHeight() < 640) posY = playerY * 30 + (playerOffsetY << 1) - (640 - GameScreen2.screenImage.getHeight() / 2);
                if (posY > 0) posY = 0;
            }
            if (stage == 5) playerX = 0;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Each frame draws tiles, enemies, player and goal. It then either restarts after a death, or
     * reads touch input, moves enemies and the player, and checks falls and the goal.
     */
    public static void runGameLoop() {
        try {
            // Stage 5 sets playerX to 0 in load(), so the loop ends after the ending scene and the
            // menu comes back.
            if (playerX > 0) {
                while (playerX > 0) {
                    timeStart = (int) System.currentTimeMillis();
                    GameScreen2.graphics.setColor(0, 200, 255);
                    GameScreen2.graphics.fillRect(0, 0, GameScreen2.screenImage.getWidth(), GameScreen2.screenImage.getHeight());
                    for (column = 1; 100 >= column; column++) {
                        for (index = 1; 20 >= index; index++) {
                            // A column left of -30 skips its rows. The first column past the right
                            // edge ends both loops by forcing the counters to their limits. Rows
                            // are bottom-aligned, with row 20 drawn at height - 30 - posY.
                            screenX = (column - 1) * 30 - posX + centerX;
                            if (screenX < -30) index = 20;
                            else if (screenX > GameScreen2.screenImage.getWidth()) {
                                index = 20;
                                column = 100;
                            } else {
                                // The overlay is drawn first so a solid tile in the same cell
                                // covers it.
                                if (tileMapOverlay[index - 1][column - 1] > 0) GameScreen2.graphics.drawImage(tiles[tileMapOverlay[index - 1][column - 1] + 9 - 1], screenX, GameScreen2.screenImage.getHeight() - (21 - index) * 30 - posY, Graphics.TOP | Graphics.LEFT);
                                if (tileMap[index - 1][column - 1] > 0) GameScreen2.graphics.drawImage(tiles[tileMap[index - 1][column - 1] - 1], screenX, GameScreen2.screenImage.getHeight() - (21 - index) * 30 - posY, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                    for (index = 1; 6 >= index; index++) {
                        // An active enemy's frame is state + frame - 1: walking right (1) uses
                        // frames 0-1 and walking left (3) uses frames 2-3.
                        if (enemies[index - 1][5] > 0 & enemies[index - 1][0] > 1) GameScreen2.graphics.drawImage(enemySprites[enemies[index - 1][4] + enemies[index - 1][5] - 1], (enemies[index - 1][0] - 1) * 30 + (enemies[index - 1][2] << 1) - posX + centerX, GameScreen2.screenImage.getHeight() - (21 - enemies[index - 1][1]) * 30 - posY, Graphics.TOP | Graphics.LEFT);
                        else if (enemies[index - 1][0] > 1) GameScreen2.graphics.drawImage(enemySprites[4], (enemies[index - 1][0] - 1) * 30 + (enemies[index - 1][2] << 1) - posX + centerX, GameScreen2.screenImage.getHeight() - (21 - enemies[index - 1][1]) * 30 - posY, Graphics.TOP | Graphics.LEFT);
                    }
                    // Player x equals (playerX - 1) * 30 plus 2 px per offset step, in the same
                    // camera space as the tiles.
                    if (dead != 0) GameScreen2.graphics.drawImage(playerSprites[15], centerX + playerX * 30 + (playerOffsetX << 1) - posX - 30, GameScreen2.screenImage.getHeight() - (21 - playerY) * 30 + (playerOffsetY << 1) - posY, Graphics.TOP | Graphics.LEFT);
                    else GameScreen2.graphics.drawImage(playerSprites[pose + walkFrame - 1], centerX + playerX * 30 + (playerOffsetX << 1) - posX - 30, GameScreen2.screenImage.getHeight() - (21 - playerY) * 30 + (playerOffsetY << 1) - posY, Graphics.TOP | Graphics.LEFT);
                    GameScreen2.graphics.drawImage(friendSprites[stage - 1], (goalX - 1) * 30 - posX + centerX, GameScreen2.screenImage.getHeight() - (21 - goalY) * 30 - posY, Graphics.TOP | Graphics.LEFT);
                    Thread.sleep(4L);
                    GameScreen2.instance.repaint();
                    GameScreen2.instance.serviceRepaints();
                    Thread.sleep(16L);
                    // After a death the last frame stays visible for 1.5 s, then load restarts the
                    // stage.
                    if (dead != 0) {
                        Thread.sleep(1500L);
                        load();
                    } else {
                        // The intro dialogue plays on the first live frame after each load.
                        if (introPending != 0) playDialogue();
                        // screen areas act like keypad keys 1-6
                        if (GameScreen.isPointerDown() != 0) {
                            // Screen areas: bottom-left 4, bottom-right 6, top-left 1, top-right 3,
                            // middle column 5, top-middle 2. Later checks override earlier ones,
                            // so top-middle wins over 5.
                            if (GameScreen.getPointerX() <= GameScreen2.screenImage.getWidth() / 3 & GameScreen.getPointerY() > GameScreen2.screenImage.getHeight() / 3) action = Canvas.KEY_NUM4;
                            if (GameScreen.getPointerX() > GameScreen2.screenImage.getWidth() * 2 / 3 & GameScreen.getPointerY() > GameScreen2.screenImage.getHeight() / 3) action = Canvas.KEY_NUM6;
                            if (GameScreen.getPointerX() <= GameScreen2.screenImage.getWidth() / 3 & GameScreen.getPointerY() <= GameScreen2.screenImage.getHeight() / 3) action = Canvas.KEY_NUM1;
                            if (GameScreen.getPointerX() > GameScreen2.screenImage.getWidth() * 2 / 3 & GameScreen.getPointerY() <= GameScreen2.screenImage.getHeight() / 3) action = Canvas.KEY_NUM3;
                            if (GameScreen.getPointerX() > GameScreen2.screenImage.getWidth() / 3 & GameScreen.getPointerX() <= GameScreen2.screenImage.getWidth() * 2 / 3) action = Canvas.KEY_NUM5;
                            if (GameScreen.getPointerX() > GameScreen2.screenImage.getWidth() / 3 & GameScreen.getPointerX() <= GameScreen2.screenImage.getWidth() * 2 / 3 & GameScreen.getPointerY() <= GameScreen2.screenImage.getHeight() / 3) action = Canvas.KEY_NUM2;
                        } else action = 0;
                        // Without a press, action is 0, so the keypad is not read here. Key 5 on
                        // the ground sets pose 13 when direction is -1 and 11 otherwise; these
                        // poses defeat an enemy in the next column on that side.
                        if (action == Canvas.KEY_NUM5 & airTimer == 0) {
                            if (direction != 0) pose = 13;
                            else pose = 11;
                        }
                        // Moving left is allowed only if the tile to the left is empty or the
                        // player is still in the right part of its tile (offset > 0). Pose 7 is
                        // used on the ground and 9 in the air.
                        if (action == Canvas.KEY_NUM4 & (tileMap[playerY - 1][playerX - 1 - 1] == 0
                                | playerOffsetX > 0)) {
                            direction = 0;
                            if (airTimer == 0) pose = 7;
                            else pose = 9;
                            playerOffsetX -= 2;
                        }
                        // Mirror of key 4: the tile to the right must be empty or the offset
                        // negative; pose 3 on the ground and 5 in the air.
                        if (action == Canvas.KEY_NUM6 & (tileMap[playerY - 1][playerX + 1 - 1] == 0
                                | playerOffsetX < 0)) {
                            direction = -1;
                            if (airTimer == 0) pose = 3;
                            else pose = 5;
                            playerOffsetX += 2;
                        }
                        // A jump starts only when airTimer is 0. Sideways drift needs airTimer >
                        // 12, so it begins on later airborne frames, not on the frame the jump
                        // starts.
                        if (action == Canvas.KEY_NUM1) {
                            pose = 9;
                            if (airTimer == 0) {
                                direction = 0;
                                jumpFlag = -1;
                                jumpTimer = 30;
                            }
                            if ((tileMap[playerY - 1][playerX - 1 - 1] == 0
                                    | playerOffsetX > 0) & airTimer > 12) {
                                playerOffsetX -= 2;
                            }
                        }
                        // Key 2 only works while standing on a solid tile.
                        if (action == Canvas.KEY_NUM2 & tileMap[playerY + 1 - 1][playerX - 1] > 0) {
                            if (airTimer == 0) jumpFlag = -1;
                            dir = 0;
                            // Pose 15 is set only here; walkFrame is later forced to 0 for it.
                            pose = 15;
                            animCounter = 1;
                            jumpTimer = 30;
                        }
                        // Mirror of key 1 for the right side, using pose 5 and direction -1.
                        if (action == Canvas.KEY_NUM3) {
                            pose = 5;
                            if (airTimer == 0) {
                                direction = -1;
                                jumpFlag = -1;
                                jumpTimer = 30;
                            }
                            if ((tileMap[playerY - 1][playerX + 1 - 1] == 0
                                    | playerOffsetX < 0) & airTimer > 12) {
                                playerOffsetX += 2;
                            }
                        }
                        if (action == 0) {
                            if (airTimer == 0) pose = 1;
                            dir = 0;
                        }
                        // Enemies move one 2-px step per frame. Past ±7 an enemy enters the next
                        // column only if that cell is empty and the tile below it is 2 or 3;
                        // otherwise it turns around at the edge.
                        for (index = 1; 6 >= index; index++) {
                            if (enemies[index - 1][5] > 0 & enemies[index - 1][0] > 1) {
                                if (enemies[index - 1][5] == 1) enemies[index - 1][2]++;
                                if (enemies[index - 1][5] == 3) enemies[index - 1][2]--;
                                if (enemies[index - 1][2] < -7) {
                                    if (tileMap[enemies[index - 1][1] - 1][enemies[index - 1][0] - 1 - 1] == 0
                                            & (tileMap[enemies[index - 1][1] + 1 - 1][enemies[index - 1][0] - 1 - 1] == 2
                                            | tileMap[enemies[index - 1][1] + 1 - 1][enemies[index - 1][0] - 1 - 1] == 3)) {
                                        enemies[index - 1][0]--;
                                        enemies[index - 1][2] = 6;
                                    } else {
                                        enemies[index - 1][5] = 1;
                                        enemies[index - 1][2] = -7;
                                    }
                                }
                                if (enemies[index - 1][2] > 7) {
                                    if (tileMap[enemies[index - 1][1] - 1][enemies[index - 1][0] + 1 - 1] == 0
                                            & (tileMap[enemies[index - 1][1] + 1 - 1][enemies[index - 1][0] + 1 - 1] == 2
                                            | tileMap[enemies[index - 1][1] + 1 - 1][enemies[index - 1][0] + 1 - 1] == 3)) {
                                        enemies[index - 1][0]++;
                                        enemies[index - 1][2] = -6;
                                    } else {
                                        enemies[index - 1][5] = 3;
                                        enemies[index - 1][2] = 7;
                                    }
                                }
                                // Since & binds tighter than |, the enemy kills the player only in
                                // the same row. The enemy must be either in the same column, or in
                                // the next column walking toward the player while the player's
                                // offset leans into it and the player lacks the facing pose (13 on
                                // the right, 11 on the left).
                                if ((enemies[index - 1][0] == playerX
                                        | enemies[index - 1][0] == playerX + 1
                                        & enemies[index - 1][5] == 3
                                        & playerOffsetX > 0
                                        & pose != 13
                                        | enemies[index - 1][0] == playerX - 1
                                        & enemies[index - 1][5] == 1
                                        & playerOffsetX < 0
                                        & pose != 11)
                                        & enemies[index - 1][1] == playerY) dead = -1;
                                // An enemy in the player's column one row below is defeated, and
                                // so is one in the next column while the player holds the matching
                                // pose 13 or 11.
                                if (enemies[index - 1][0] == playerX) if (enemies[index - 1][1] == playerY + 1) enemies[index - 1][5] = 0;
                                if (enemies[index - 1][0] == playerX + 1) if (pose == 13) enemies[index - 1][5] = 0;
                                if (enemies[index - 1][0] == playerX - 1) if (pose == 11) enemies[index - 1][5] = 0;
                                // The enemy frame flips every 8 frames: counter 0-7 gives frame 0
                                // and 8-15 gives frame 1.
                                enemies[index - 1][3]++;
                                if (enemies[index - 1][3] > 15) enemies[index - 1][3] = 0;
                                if (enemies[index - 1][3] > 7) enemies[index - 1][4] = 1;
                                else enemies[index - 1][4] = 0;
                            }
                        }
                        // At offset 8 the player moves to the next column and re-enters at -6, so
                        // the drawn x moves 2 px rather than a whole tile. playerX is held within
                        // 2 to 99, which keeps the neighbour lookups at playerX - 2 and playerX
                        // inside the 100 columns.
                        if (playerOffsetX > 7) {
                            playerOffsetX = -6;
                            if (playerX < 99) playerX++;
                            else playerOffsetX = 6;
                        }
                        if (playerOffsetX < -7) {
                            playerOffsetX = 6;
                            if (playerX > 2) playerX--;
                            else playerOffsetX = -6;
                        }
                        if (playerOffsetY > 7) {
                            playerOffsetY = -6;
                            playerY++;
                        }
                        if (playerOffsetY < -7) {
                            playerOffsetY = 6;
                            playerY--;
                        }
                        // Reaching row 20 means falling off the map; load restarts the stage
                        // before the lookup of row playerY + 1 below would pass the 20 rows.
                        if (playerY == 20) load();
                        // Gravity: when the tile below is empty or the player is above the tile's
                        // base (offset < 0), the player falls 3 steps per frame.
                        if (tileMap[playerY + 1 - 1][playerX - 1] == 0
                                | playerOffsetY < 0) {
                            playerOffsetY += 3;
                            airTimer = 15;
                            animCounter = 20;
                        }
                        // On solid ground a positive vertical offset is eased back to 0 one step
                        // per frame, and a player inside a solid tile is pushed up a row.
                        if (tileMap[playerY + 1 - 1][playerX - 1] > 0 & playerOffsetY > 0) playerOffsetY--;
                        if (tileMap[playerY - 1][playerX - 1] > 0) playerY--;
                        // Walls: a solid tile on either side pushes the offset back toward 0 one
                        // step per frame.
                        if (tileMap[playerY - 1][playerX + 1 - 1] > 0 & playerOffsetX > 0) playerOffsetX--;
                        if (tileMap[playerY - 1][playerX - 1 - 1] > 0 & playerOffsetX < 0) playerOffsetX++;
                        // The jump goes on while the tile above is open (or offset < 0), and
                        // either jumpTimer is still above 15 or the player is unsupported. The
                        // per-frame rise is 6 steps above 15, 3 for 11 to 15, 1 for 6 to 10, then
                        // 0. Against gravity's 3 that gives a net rise of 3, then level, then a
                        // fall.
                        if (jumpFlag != 0
                                & (tileMap[playerY - 1 - 1][playerX - 1] == 0
                                | playerOffsetY < 0)
                                & (jumpTimer > 15
                                | (tileMap[playerY + 1 - 1][playerX - 1] == 0
                                | playerOffsetY < 0))) {
                            jumpTimer--;
                            if (jumpTimer > 15) {
                                playerOffsetY -= 3;
                                animCounter = 1;
                            }
                            if (jumpTimer > 10) playerOffsetY -= 2;
                            if (jumpTimer > 5) playerOffsetY--;
                            if (jumpTimer == 0) jumpFlag = 0;
                        } else jumpFlag = 0;
                        if (airTimer > 0) airTimer--;
                        // animCounter cycles 0 to 30; walkFrame is 0 for 0 to 15 and 1 for 16 to
                        // 30.
                        animCounter++;
                        if (animCounter > 30) animCounter = 0;
                        if (animCounter > 15) walkFrame = 1;
                        else walkFrame = 0;
                        // Pose 15 has a single frame; walkFrame 1 would select playerSprites[15],
                        // the sprite drawn for a dead player.
                        if (pose > 14) walkFrame = 0;
                        // The goal needs the player on its tile and settled. The dialogue then
                        // plays the second section because introPending is already 0, and load
                        // builds the next stage or, at stage 5, the ending.
                        if (playerX == goalX
                                & playerY == goalY
                                & airTimer == 0) {
                            playDialogue();
                            stage++;
                            load();
                        }
                        // The camera is recomputed with the same clamps as in load.
                        posX = playerX * 30 + (playerOffsetX << 1);
                        if (centerX - posX > 0) posX = centerX;
                        if (3000 + centerX - posX < GameScreen2.screenImage.getWidth()) posX = 3000 - centerX;
                        if (GameScreen2.screenImage.getHeight() < 640) posY = playerY * 30 + (playerOffsetY << 1) - (640 - GameScreen2.screenImage.getHeight() / 2);
                        if (posY > 0) posY = 0;
                        timeMillis = (int) System.currentTimeMillis();
                    }
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Declared to return RuntimeException so callers can write throw rethrow(t) and satisfy
        // the compiler, although it never returns. The unchecked cast lets checked exceptions such
        // as InterruptedException from Thread.sleep escape without a throws clause.
        throw (T) thrown;
    }
}
