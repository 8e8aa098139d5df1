package sk.minotra.master.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A pool of sprite frames that fly from where they were created, one step per update, until
 * their life (in updates) runs out. Velocities and accelerations are in eighths of a pixel per
 * update; a full pool drops new particles.
 */
public class Particles {

    static final int MAX_PARTICLES = 64;
    static final int SHIFT = 3;

    private static final int[] x = new int[MAX_PARTICLES];
    private static final int[] y = new int[MAX_PARTICLES];
    private static final int[] velX = new int[MAX_PARTICLES];
    private static final int[] velY = new int[MAX_PARTICLES];
    private static final int[] accX = new int[MAX_PARTICLES];
    private static final int[] accY = new int[MAX_PARTICLES];
    private static final int[] frame = new int[MAX_PARTICLES];
    private static final int[] life = new int[MAX_PARTICLES];
    private static final Sprite[] sprite = new Sprite[MAX_PARTICLES];

    public static void createParticle(int pX, int pY, int pVelX, int pVelY, int pAccX, int pAccY, Sprite pSprite, int pFrame, int pLife) {
        for (int i = 0; i < MAX_PARTICLES; i++) {
            if (life[i] <= 0) {
                x[i] = pX << SHIFT;
                y[i] = pY << SHIFT;
                velX[i] = pVelX;
                velY[i] = pVelY;
                accX[i] = pAccX;
                accY[i] = pAccY;
                sprite[i] = pSprite;
                frame[i] = pFrame;
                life[i] = pLife;
                return;
            }
        }
    }

    public static void update() {
        for (int i = 0; i < MAX_PARTICLES; i++) {
            if (life[i] > 0) {
                life[i]--;
                x[i] += velX[i];
                y[i] += velY[i];
                velX[i] += accX[i];
                velY[i] += accY[i];
            }
        }
    }

    /**
     * Each particle's frame is centred on its position.
     */
    public static void paint(Graphics g) {
        for (int i = 0; i < MAX_PARTICLES; i++) {
            if (life[i] > 0) {
                sprite[i].setFrame(frame[i]);
                sprite[i].setPosition((x[i] >> SHIFT) - (sprite[i].getWidth() >> 1), (y[i] >> SHIFT) - (sprite[i].getHeight() >> 1));
                sprite[i].paint(g);
            }
        }
    }

    public static void resetParticles() {
        for (int i = 0; i < MAX_PARTICLES; i++) {
            life[i] = 0;
        }
    }
}
