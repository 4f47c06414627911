import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen2 extends GameCanvas implements Runnable {
   private Graphics graphics;
   private volatile boolean running;
   private Thread gameThread;
   private int keyStates;
   private boolean upHeld;
   private boolean downHeld;
   private boolean leftHeld;
   private boolean rightHeld;
   private boolean fireHeld;
   private boolean inputEnabled;
   private SmsSender smsSender = new SmsSender();
   private int frameCount = 0;
   public int screenState = -1;
   private LayerManager layerManager;
   private Player player;
   private LookupTables levelData;
   private int[][] tileMap;
   private Sprite tileSprite;
   private Image backgroundImage;
   private Image playerImage;
   private Image coin10Image;
   private Image coin20Image;
   private Image coin50Image;
   private Image batImage;
   private Image bearImage;
   private Image waterDropImage;
   private Image cloudImage;
   private Image spearImage;
   private Image butterflyImage;
   private Image fishImage;
   private Image waterSnakeImage;
   private Image peachCloudImage;
   private Image peachSockImage;
   private Image peachFragrantImage;
   private Image headerImage;
   private Image skyImage;
   private Image groundImage;
   private Image underwaterImage;
   private Image peachForkImage;
   private Image scoreDigitsImage;
   private HudIndicator scoreHud;
   private HudIndicator levelHud;
   private Image lifeImage;
   private Image levelDigitsImage;
   private Image smokeImage;
   private Image score10Image;
   private Image score20Image;
   private Image score50Image;
   private Image arrowImage;
   private Image wrongImage;
   private Image correctImage;
   private Image winImage;
   private Image loseImage;
   private Image helpImage;
   private boolean hitPause = false;
   private int hitPauseTimer = 0;
   private Sprite effectSprite;
   private int stageIndex;

   public GameScreen2() {
      // Passing false keeps key events reaching keyPressed as well as getKeyStates, and the
      // soft-key handling below depends on it.
      super(false);
      this.setFullScreenMode(true);
      this.graphics = this.getGraphics();
      this.running = false;
      this.gameThread = null;
   }

   public final void run() {
      long frameStart = 0L;
      long elapsed = 0L;

      while(this.running) {
         frameStart = System.currentTimeMillis();
         this.graphics.setColor(0, 0, 0);
         this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         if (this.screenState == -1) {
            // (re)build the level for the current stage
            if (this.layerManager != null) {
               this.layerManager = null;
            }

            if (this.player != null) {
               this.player = null;
            }

            if (this.tileMap != null) {
               this.tileMap = null;
            }

            if (this.tileSprite != null) {
               this.tileSprite = null;
            }

            if (this.scoreHud != null) {
               this.scoreHud = null;
            }

            if (this.levelHud != null) {
               this.levelHud = null;
            }

            if (this.effectSprite != null) {
               this.effectSprite = null;
            }

            if (this.levelData != null) {
               this.levelData = null;
            }

            System.gc();
            this.layerManager = new LayerManager();
            this.tileSprite = new Sprite(this.coin10Image, 23, 23);
            this.player = new Player(this.playerImage, 41, 63);
            this.player.lives = 1;
            this.player.state = 0;
            this.player.posX = 0;
            // The three lanes sit at y 40 (butterfly), 120 (walker) and 230 (fish). Map rows are
            // drawn at y 30, 130 and 230.
            this.player.posY = 120;
            this.player.setPosition(this.player.posX, this.player.posY);
            // Replaced below for levels 1 to 4; this blank map remains only for any other level
            // value.
            this.tileMap = new int[3][150];
            this.scoreHud = new HudIndicator(this.scoreDigitsImage, 10, 17);
            this.scoreHud.posY = 55;
            this.scoreHud.posX = 19;
            this.levelHud = new HudIndicator(this.levelDigitsImage, 16, 23);
            this.levelHud.posY = 22;
            this.levelHud.posX = 17;
            // Levels run from 1 to 4, so only the first digit is shown.
            this.levelHud.digits[1].setVisible(false);
            this.levelHud.digits[2].setVisible(false);
            this.levelHud.digits[3].setVisible(false);
            this.effectSprite = new Sprite(this.smokeImage, 77, 91);
            this.effectSprite.setVisible(false);
            // A fresh LookupTables is made on each rebuild, because the map is written in place as
            // tiles are collected and marked.
            this.levelData = new LookupTables();
            if (Mymidlet.level == 1) {
               this.tileMap = this.levelData.level1Map;
               this.levelHud.value = 1;
               this.stageIndex = 0;
            } else if (Mymidlet.level == 2) {
               this.tileMap = this.levelData.level2Map;
               this.levelHud.value = 2;
               this.stageIndex = 0;
            } else if (Mymidlet.level == 3) {
               this.tileMap = this.levelData.level3Map;
               this.levelHud.value = 3;
               this.stageIndex = 0;
            } else if (Mymidlet.level == 4) {
               this.tileMap = this.levelData.level4Map;
               this.levelHud.value = 4;
               this.stageIndex = 0;
            }

            // Append order sets drawing order: the tile sprite is on top, then the smoke, then the
            // player.
            this.layerManager.append(this.tileSprite);
            this.layerManager.append(this.effectSprite);
            this.layerManager.append(this.player);
            this.screenState = 0;
         } else if (this.screenState == 0) {
            ++this.frameCount;
            this.graphics.drawImage(this.backgroundImage, 0, 50, 0);
            this.graphics.drawImage(this.headerImage, 0, 0, 0);
            this.scoreHud.value = this.player.score;
            this.scoreHud.draw(this.graphics, 10);
            this.levelHud.draw(this.graphics, 0);

            for(int i = 0; i < this.player.lives; ++i) {
               // Life icons start at x 185 and are 11 px apart.
               this.graphics.drawImage(this.lifeImage, 185 + i * 11, 19, 0);
            }

            if (this.player.item == 0) {
               this.graphics.drawImage(this.peachForkImage, 100, 14, 0);
            } else if (this.player.item == 1) {
               this.graphics.drawImage(this.peachCloudImage, 100, 14, 0);
            } else if (this.player.item == 2) {
               this.graphics.drawImage(this.peachFragrantImage, 100, 14, 0);
            } else if (this.player.item == 3) {
               this.graphics.drawImage(this.peachSockImage, 100, 14, 0);
            }

            // states 3..5 are timed transformations; the bar shows the time left
            if (this.player.state > 2) {
               this.graphics.setColor(0, 255, 0);
               // The bar is 23 px tall at timer 80 and shrinks from the top by 1 px every 4
               // frames. At timer 40 it starts at y 24 and is 13 px tall.
               this.graphics.fillRect(137, 14 + (80 - this.player.timer) / 4, 5, 23 - (80 - this.player.timer) / 4);
               --this.player.timer;
               // When the 80-frame form runs out, the player drops to the plain form of the same
               // lane: sky to butterfly, ground to walker, underwater to fish.
               if (this.player.timer == 0) {
                  if (this.player.state == 3) {
                     this.player.state = 1;
                     this.player.posY = 40;
                     this.player.setImage(this.butterflyImage, 30, 30);
                     this.player.setPosition(this.player.posX, this.player.posY);
                  } else if (this.player.state == 4) {
                     this.player.state = 0;
                     this.player.posY = 120;
                     this.player.setImage(this.playerImage, 41, 63);
                     this.player.setPosition(this.player.posX, this.player.posY);
                  } else if (this.player.state == 5) {
                     this.player.state = 2;
                     this.player.posY = 230;
                     this.player.setImage(this.fishImage, 44, 25);
                     this.player.setPosition(this.player.posX, this.player.posY);
                  }
               }
            }

            // Losing the last life opens the paid retry offer, but the finish check below can
            // still overwrite it in the same frame.
            if (this.player.lives < 1) {
               this.screenState = 3;
            }

            // The level ends when the player reaches column 150, that is posX 7500 to 7549. A
            // positive score wins; a score of zero counts as a loss. This test runs after the
            // lives check, so at the finish it decides the outcome.
            if (this.player.posX / 50 == 150) {
               if (this.player.score > 0) {
                  this.screenState = 2;
               } else {
                  this.screenState = 1;
               }
            } else if (!this.hitPause) {
               // During hitPause the player stops advancing, but the map, marks and HUD keep
               // drawing.
               this.player.nextFrame();
               this.player.posX += this.player.speedX;
               this.player.setPosition(this.player.posX, this.player.posY);
            }

            for(int row = 0; row < 3; ++row) {
               // Scans the player's column and the next four, 50 px per column, and stops at
               // column 150 so the index stays inside the 150-wide map. Example: posX 7400 gives
               // columns 148 and 149 only.
               for(int col = this.player.posX / 50; col < this.player.posX / 50 + 5 && col != 150; ++col) {
                  if (this.tileMap[row][col] == 0) {
                     this.tileSprite.setPosition(-50, -50);
                  } else if (this.tileMap[row][col] == 1) {
                     this.tileSprite.setImage(this.coin10Image, 23, 23);
                     this.tileSprite.setPosition(col * 50, row * 100 + 30);
                  } else if (this.tileMap[row][col] == 2) {
                     this.tileSprite.setImage(this.coin20Image, 23, 23);
                     this.tileSprite.setPosition(col * 50, row * 100 + 30);
                  } else if (this.tileMap[row][col] == 3) {
                     this.tileSprite.setImage(this.coin50Image, 23, 23);
                     this.tileSprite.setPosition(col * 50, row * 100 + 30);
                  } else if (this.tileMap[row][col] == 4) {
                     this.tileSprite.setImage(this.batImage, 30, 48);
                     this.tileSprite.setPosition(col * 50, 20);
                  } else if (this.tileMap[row][col] == 5) {
                     this.tileSprite.setImage(this.bearImage, 64, 64);
                     this.tileSprite.setPosition(col * 50, 120);
                  } else if (this.tileMap[row][col] == 6) {
                     this.tileSprite.setImage(this.waterDropImage, 44, 82);
                     this.tileSprite.setPosition(col * 50, 210);
                  } else if (this.tileMap[row][col] == 7) {
                     this.tileSprite.setImage(this.cloudImage, 55, 45);
                     this.tileSprite.setPosition(col * 50, 40);
                  } else if (this.tileMap[row][col] == 8) {
                     this.tileSprite.setImage(this.spearImage, 31, 97);
                     this.tileSprite.setPosition(col * 50, 95);
                  } else if (this.tileMap[row][col] == 9) {
                     this.tileSprite.setImage(this.waterSnakeImage, 64, 64);
                     this.tileSprite.setPosition(col * 50, 210);
                  } else if (this.tileMap[row][col] == 10) {
                     this.tileSprite.setImage(this.peachCloudImage, 30, 30);
                     this.tileSprite.setPosition(col * 50, row * 100 + 30);
                  } else if (this.tileMap[row][col] == 11) {
                     this.tileSprite.setImage(this.peachFragrantImage, 30, 30);
                     this.tileSprite.setPosition(col * 50, row * 100 + 30);
                  } else if (this.tileMap[row][col] == 12) {
                     this.tileSprite.setImage(this.peachSockImage, 30, 30);
                     this.tileSprite.setPosition(col * 50, row * 100 + 30);
                  } else if (this.tileMap[row][col] == 400) {
                     this.tileSprite.setImage(this.wrongImage, 49, 51);
                     this.tileSprite.setPosition(col * 50 + 5, row * 100 + 30);
                     // A wrong or right mark stays while hitPause holds, 20 frames, and is cleared
                     // on the first frame after the pause ends.
                     if (!this.hitPause) {
                        this.tileMap[row][col] = 0;
                     }
                  } else if (this.tileMap[row][col] == 500) {
                     this.tileSprite.setImage(this.correctImage, 49, 51);
                     this.tileSprite.setPosition(col * 50 + 5, row * 100 + 30);
                     if (!this.hitPause) {
                        this.tileMap[row][col] = 0;
                     }
                  }

                  // collected coins count down from 100/200/300 while their score popup plays
                  if (this.tileMap[row][col] > 97 && this.tileMap[row][col] < 101) {
                     this.tileSprite.setImage(this.score10Image, 21, 18);
                     this.tileSprite.setPosition(col * 50, row * 100 + 30);
                     // Frames 0, 1 and 2 play as the value drops through 100, 99 and 98. The value
                     // then rests at 97 (or 197, 297), which no branch draws or collides with.
                     this.tileSprite.setFrame(100 - this.tileMap[row][col]);
                     --this.tileMap[row][col];
                  }

                  if (this.tileMap[row][col] > 197 && this.tileMap[row][col] < 201) {
                     this.tileSprite.setImage(this.score20Image, 21, 18);
                     this.tileSprite.setPosition(col * 50, row * 100 + 30);
                     this.tileSprite.setFrame(200 - this.tileMap[row][col]);
                     --this.tileMap[row][col];
                  }

                  if (this.tileMap[row][col] > 297 && this.tileMap[row][col] < 301) {
                     this.tileSprite.setImage(this.score50Image, 21, 18);
                     this.tileSprite.setPosition(col * 50, row * 100 + 30);
                     this.tileSprite.setFrame(300 - this.tileMap[row][col]);
                     --this.tileMap[row][col];
                  }

                  // Codes 4, 5, 7 and 9 animate from the frame counter, so their images need at
                  // least four frames or setFrame throws.
                  if (this.tileMap[row][col] > 3 && this.tileMap[row][col] != 6 && this.tileMap[row][col] != 8 && this.tileMap[row][col] < 10) {
                     this.tileSprite.setFrame(this.frameCount % 4);
                  }

                  // This runs once per scanned cell, so the smoke advances several frames per game
                  // frame. It hides itself when its sequence wraps back to frame 0.
                  if (this.effectSprite.isVisible()) {
                     this.effectSprite.nextFrame();
                     if (this.effectSprite.getFrame() == 0) {
                        this.effectSprite.setVisible(false);
                     }
                  }

                  // Resetting at 100 keeps frameCount % 4 continuous: 99 gives 3, 100 gives 0, and
                  // the next frame gives 1.
                  if (this.frameCount == 100) {
                     this.frameCount = 0;
                  }

                  // The one tile sprite stands for every cell, so the whole layer set is painted
                  // once per scanned cell, right after that cell has placed it. Painting once
                  // after the loop would draw only the last cell. The player is repainted on each
                  // pass too.
                  this.layerManager.paint(this.graphics, 0, 32);
                  // Collision is tested against the sprite as this cell just placed it. Empty
                  // cells were parked at (-50, -50) and are also excluded by the value test.
                  if (this.tileSprite.collidesWith(this.player, false) && this.tileMap[row][col] != 0) {
                     if (this.tileMap[row][col] == 1) {
                        this.tileMap[row][col] = 100;
                        this.player.score += 10;
                     } else if (this.tileMap[row][col] == 2) {
                        this.tileMap[row][col] = 200;
                        this.player.score += 20;
                     } else if (this.tileMap[row][col] == 3) {
                        this.tileMap[row][col] = 300;
                        this.player.score += 50;
                     } else if (this.tileMap[row][col] == 4) {
                        if (this.player.state == 3) {
                           this.tileMap[row][col] = 500;
                           this.player.score += 100;
                           this.hitPause = true;
                           this.hitPauseTimer = 20;
                        } else {
                           this.tileMap[row][col] = 400;
                           this.player.lives--;
                           this.hitPause = true;
                           this.hitPauseTimer = 20;
                        }
                     } else if (this.tileMap[row][col] == 5) {
                        if (this.player.state == 4) {
                           this.tileMap[row][col] = 500;
                           this.player.score += 100;
                           this.hitPause = true;
                           this.hitPauseTimer = 20;
                        } else {
                           this.tileMap[row][col] = 400;
                           this.player.lives--;
                           this.hitPause = true;
                           this.hitPauseTimer = 20;
                        }
                     } else if (this.tileMap[row][col] == 6) {
                        if (this.player.state == 5) {
                           this.tileMap[row][col] = 500;
                           this.player.score += 100;
                           this.hitPause = true;
                           this.hitPauseTimer = 20;
                        } else {
                           this.tileMap[row][col] = 400;
                           this.player.lives--;
                           this.hitPause = true;
                           this.hitPauseTimer = 20;
                        }
                     } else if (this.tileMap[row][col] == 7 || this.tileMap[row][col] == 8 || this.tileMap[row][col] == 9) {
                        this.tileMap[row][col] = 400;
                        this.player.lives--;
                        this.hitPause = true;
                        this.hitPauseTimer = 20;
                     } else if (this.tileMap[row][col] == 10) {
                        this.tileMap[row][col] = 0;
                        this.player.item = 1;
                     } else if (this.tileMap[row][col] == 11) {
                        this.tileMap[row][col] = 0;
                        this.player.item = 2;
                     } else if (this.tileMap[row][col] == 12) {
                        this.tileMap[row][col] = 0;
                        this.player.item = 3;
                     }
                  }
               }
            }

            // The view window set here applies to the next frame's paint. It keeps the player 20
            // px from the left edge.
            this.layerManager.setViewWindow(this.player.posX - 20, 0, 240, 320);
            if (this.frameCount % 2 == 0) {
               this.graphics.drawImage(this.arrowImage, 220, 295, 0);
            } else {
               this.graphics.drawImage(this.arrowImage, 220, 300, 0);
            }

            if (this.hitPause) {
               --this.hitPauseTimer;
               if (this.hitPauseTimer == 0) {
                  this.hitPause = false;
               }
            }

            System.gc();
         } else if (this.screenState == 1) {
            this.graphics.drawImage(this.loseImage, 0, 0, 0);
         } else if (this.screenState == 2) {
            this.graphics.drawImage(this.winImage, 0, 0, 0);
         } else if (this.screenState == 3) {
            // Screens 3 and 5 are text offers. Key -6 sends two paid messages; key -7 backs out.
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 176, 208);
            this.graphics.setColor(16777215);
            this.graphics.drawString("战斗意外，不过没有关系，亲", 0, 10, 0);
            this.graphics.drawString("爱的玩家，您可以连续发送2", 0, 35, 0);
            this.graphics.drawString("条短信（1元/条）使用重新挑", 0, 60, 0);
            this.graphics.drawString("战这关,发送请点确定。正版", 0, 85, 0);
            this.graphics.drawString("游戏祝你玩得开心，玩得尽", 0, 110, 0);
            this.graphics.drawString("兴！！", 0, 135, 0);
            this.graphics.drawString("发送", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
            this.graphics.drawString("退出", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
         } else if (this.screenState == 4) {
            this.graphics.drawImage(this.helpImage, 0, 0, 0);
         } else if (this.screenState == 5) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 176, 208);
            this.graphics.setColor(16777215);
            this.graphics.drawString("亲爱的玩家，如果您想直接进", 0, 10, 0);
            this.graphics.drawString("入下一关，可以选择发送2条", 0, 35, 0);
            this.graphics.drawString("短信（1元/条）直接体验下", 0, 60, 0);
            this.graphics.drawString("一关的精彩内容。发送请点", 0, 85, 0);
            this.graphics.drawString("确定。正版游戏祝你玩得开", 0, 110, 0);
            this.graphics.drawString("心,尽兴！", 0, 135, 0);
            this.graphics.drawString("发送", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
            this.graphics.drawString("退出", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
         }

         this.flushGraphics();
         if (this.inputEnabled) {
            // actions fire when a key is released
            this.keyStates = this.getKeyStates();
            if ((this.keyStates & UP_PRESSED) != 0) {
               this.upHeld = true;
            } else if ((this.keyStates & UP_PRESSED) == 0 && this.upHeld) {
               this.upHeld = false;
               // Up, down and right pick a lane directly and end any timed form. The timer then
               // stops counting, because the state drops below 3. These keys are ignored during
               // hitPause.
               if (this.screenState == 0 && !this.hitPause) {
                  this.player.state = 1;
                  this.player.posY = 40;
                  this.player.setImage(this.butterflyImage, 30, 30);
                  this.player.setPosition(this.player.posX, this.player.posY);
                  this.effectSprite.setVisible(true);
                  this.effectSprite.setPosition(this.player.posX - 10, this.player.posY - 30);
                  this.effectSprite.setFrame(0);
               }
            }

            if ((this.keyStates & DOWN_PRESSED) != 0) {
               this.downHeld = true;
            } else if ((this.keyStates & DOWN_PRESSED) == 0 && this.downHeld) {
               this.downHeld = false;
               if (this.screenState == 0 && !this.hitPause) {
                  this.player.state = 2;
                  this.player.posY = 230;
                  this.player.setImage(this.fishImage, 44, 25);
                  this.player.setPosition(this.player.posX, this.player.posY);
                  this.effectSprite.setVisible(true);
                  this.effectSprite.setPosition(this.player.posX - 10, this.player.posY - 30);
                  this.effectSprite.setFrame(0);
               }
            }

            // Left is tracked but triggers nothing.
            if ((this.keyStates & LEFT_PRESSED) != 0) {
               this.leftHeld = true;
            } else if ((this.keyStates & LEFT_PRESSED) == 0 && this.leftHeld) {
               this.leftHeld = false;
            }

            if ((this.keyStates & RIGHT_PRESSED) != 0) {
               this.rightHeld = true;
            } else if ((this.keyStates & RIGHT_PRESSED) == 0 && this.rightHeld) {
               this.rightHeld = false;
               if (this.screenState == 0 && !this.hitPause) {
                  this.player.state = 0;
                  this.player.posY = 120;
                  this.player.setImage(this.playerImage, 41, 63);
                  this.player.setPosition(this.player.posX, this.player.posY);
                  this.effectSprite.setVisible(true);
                  this.effectSprite.setPosition(this.player.posX - 10, this.player.posY - 30);
                  this.effectSprite.setFrame(0);
               }
            }

            if ((this.keyStates & FIRE_PRESSED) != 0) {
               this.fireHeld = true;
            } else if ((this.keyStates & FIRE_PRESSED) == 0 && this.fireHeld) {
               this.fireHeld = false;
               // Fire is not blocked by hitPause. It spends the held item for an 80-frame form;
               // item 0 does nothing.
               if (this.screenState == 0) {
                  if (this.player.item != 0) {
                     if (this.player.item == 1) {
                        this.player.item = 0;
                        this.player.state = 3;
                        this.player.timer = 80;
                        this.player.posY = 20;
                        this.player.setImage(this.skyImage, 34, 76);
                        this.player.setPosition(this.player.posX, this.player.posY);
                        this.effectSprite.setVisible(true);
                        this.effectSprite.setPosition(this.player.posX - 10, this.player.posY - 30);
                        this.effectSprite.setFrame(0);
                     } else if (this.player.item == 2) {
                        this.player.item = 0;
                        this.player.state = 4;
                        this.player.timer = 80;
                        this.player.posY = 120;
                        this.player.setImage(this.groundImage, 65, 64);
                        this.player.setPosition(this.player.posX, this.player.posY);
                        this.effectSprite.setVisible(true);
                        this.effectSprite.setPosition(this.player.posX - 10, this.player.posY - 30);
                        this.effectSprite.setFrame(0);
                     } else if (this.player.item == 3) {
                        this.player.item = 0;
                        this.player.state = 5;
                        this.player.timer = 80;
                        this.player.posY = 230;
                        this.player.setImage(this.underwaterImage, 40, 37);
                        this.player.setPosition(this.player.posX, this.player.posY);
                        this.effectSprite.setVisible(true);
                        this.effectSprite.setPosition(this.player.posX - 10, this.player.posY - 30);
                        this.effectSprite.setFrame(0);
                     }
                  }
               } else if (this.screenState == 4) {
                  this.screenState = 0;
               }
            }
         }

         // Pads each frame to 100 ms, about 10 frames per second. The 20-frame pause and the
         // 80-frame forms are counted in these frames. Slow frames are not made up.
         if ((elapsed = System.currentTimeMillis() - frameStart) < 100L) {
            try {
               Thread.sleep(100L - elapsed);
            } catch (InterruptedException e) {
            }
         }
      }

   }

   public final void start() {
      this.inputEnabled = true;

      // An IOException ends loading at the failing image. That image and every later one keep
      // their previous value, which is null on the first start.
      try {
         this.backgroundImage = Image.createImage("/BJ01.png");
         this.playerImage = Image.createImage("/role01.png");
         this.coin10Image = Image.createImage("/10fen.png");
         this.coin20Image = Image.createImage("/20fen.png");
         this.coin50Image = Image.createImage("/50fen.png");
         this.batImage = Image.createImage("/bianfu.png");
         this.bearImage = Image.createImage("/xiong.png");
         this.waterDropImage = Image.createImage("/shuigou.png");
         this.cloudImage = Image.createImage("/wuyun.png");
         this.spearImage = Image.createImage("/qiang.png");
         this.butterflyImage = Image.createImage("/hudie.png");
         this.fishImage = Image.createImage("/yu.png");
         this.waterSnakeImage = Image.createImage("/shuishe.png");
         this.peachCloudImage = Image.createImage("/taoyun.png");
         this.peachSockImage = Image.createImage("/taowa.png");
         this.peachFragrantImage = Image.createImage("/taoxiang.png");
         this.headerImage = Image.createImage("/biaotou.png");
         this.skyImage = Image.createImage("/houtian.png");
         this.groundImage = Image.createImage("/houdi.png");
         this.underwaterImage = Image.createImage("/houshui.png");
         this.peachForkImage = Image.createImage("/taocha.png");
         this.scoreDigitsImage = Image.createImage("/numfen.png");
         this.lifeImage = Image.createImage("/shengming.png");
         this.levelDigitsImage = Image.createImage("/numguan.png");
         this.smokeImage = Image.createImage("/yanwu.png");
         this.score10Image = Image.createImage("/10fen3.png");
         this.score20Image = Image.createImage("/20fen3.png");
         this.score50Image = Image.createImage("/50fen3.png");
         this.arrowImage = Image.createImage("/jiantou.png");
         this.wrongImage = Image.createImage("/chahao.png");
         this.correctImage = Image.createImage("/duihao.png");
         this.winImage = Image.createImage("/sheng.png");
         this.loseImage = Image.createImage("/bai.png");
         this.helpImage = Image.createImage("/kk4.png");
      } catch (IOException e) {
      }

      // The game thread is created only once. A second start reloads the images but adds no
      // thread.
      if (!this.running) {
         this.running = true;
         this.gameThread = new Thread(this);
         this.gameThread.start();
      }

   }

   public final void keyPressed(int keyCode) {
      switch(keyCode) {
      case -7:
         // Leaving to the menu: drop the large references, end the loop and clear the static
         // handle. Then wait 500 ms so the game thread can finish its current frame before the
         // menu starts.
         if (this.screenState == 0) {
            this.tileMap = null;
            this.levelData = null;
            this.winImage = null;
            this.loseImage = null;
            this.backgroundImage = null;
            Mymidlet.gameScreen2.stop();
            Mymidlet.gameScreen2 = null;
            System.gc();

            try {
               Thread.sleep(500L);
            } catch (InterruptedException e) {
            }

            Mymidlet.menuScreen = new MenuScreen();
            Mymidlet.menuScreen.start();
            Mymidlet.display.setCurrent(Mymidlet.menuScreen);
         } else if (this.screenState == 1) {
            this.tileMap = null;
            this.levelData = null;
            this.winImage = null;
            this.loseImage = null;
            this.backgroundImage = null;
            Mymidlet.gameScreen2.stop();
            Mymidlet.gameScreen2 = null;
            System.gc();

            try {
               Thread.sleep(500L);
            } catch (InterruptedException e) {
            }

            Mymidlet.menuScreen = new MenuScreen();
            Mymidlet.menuScreen.start();
            Mymidlet.display.setCurrent(Mymidlet.menuScreen);
         } else if (this.screenState == 2) {
            this.tileMap = null;
            this.levelData = null;
            this.winImage = null;
            this.loseImage = null;
            this.backgroundImage = null;
            Mymidlet.gameScreen2.stop();
            Mymidlet.gameScreen2 = null;
            System.gc();

            try {
               Thread.sleep(500L);
            } catch (InterruptedException e) {
            }

            Mymidlet.menuScreen = new MenuScreen();
            Mymidlet.menuScreen.start();
            Mymidlet.display.setCurrent(Mymidlet.menuScreen);
         } else if (this.screenState == 3) {
            this.screenState = 1;
         } else if (this.screenState == 4) {
            this.tileMap = null;
            this.levelData = null;
            this.winImage = null;
            this.loseImage = null;
            this.backgroundImage = null;
            Mymidlet.gameScreen2.stop();
            Mymidlet.gameScreen2 = null;
            System.gc();

            try {
               Thread.sleep(500L);
            } catch (InterruptedException e) {
            }

            Mymidlet.menuScreen = new MenuScreen();
            Mymidlet.menuScreen.start();
            Mymidlet.display.setCurrent(Mymidlet.menuScreen);
         } else if (this.screenState == 5) {
            // Backing out of the skip offer falls to the help screen.
            this.screenState = 4;
         }
         break;
      case -6:
         if (this.screenState == 0) {
            // In play this key opens the paid skip offer.
            this.screenState = 5;
         } else if (this.screenState == 1) {
            // Retry the same level.
            this.screenState = -1;
         } else if (this.screenState == 2) {
            // Advance, capped at 4, so "next" from level 4 replays level 4.
            if (++Mymidlet.level > 4) {
               Mymidlet.level = 4;
            }

            this.screenState = -1;
         } else if (this.screenState == 3) {
            int succeeded = 1;

            // two messages must both go through
            for(int i = 0; i < 2; ++i) {
               // A nonzero result counts as failure. After a first failure the second message is
               // not sent. If either fails the state stays put and the offer remains on screen.
               if (this.smsSender.pay((byte)12) != 0) {
                  succeeded = 0;
                  break;
               }
            }

            if (succeeded != 0) {
               this.screenState = -1;
            }
         } else if (this.screenState == 4) {
            // On the help screen this key skips to the next level.
            if (++Mymidlet.level > 4) {
               Mymidlet.level = 4;
            }

            this.screenState = -1;
         } else if (this.screenState == 5) {
            int succeeded = 1;

            for(int i = 0; i < 2; ++i) {
               if (this.smsSender.pay((byte)12) != 0) {
                  succeeded = 0;
                  break;
               }
            }

            if (succeeded != 0) {
               if (++Mymidlet.level > 4) {
                  Mymidlet.level = 4;
               }

               this.screenState = -1;
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Only clears the flag; the loop exits after finishing its current frame.
    */
   private void stop() {
      if (this.running) {
         this.running = false;
      }
   }
}
