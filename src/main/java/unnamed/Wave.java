/*
 * Animates four caps, drawn with HUD icon 11, from a start point toward a target. updateWave turns
 * elapsed ticks into phases: in type 0, each new phase lifts the first caps by 5 pixels, and after
 * phase 4 a 300-tick hold switches to type 1. In type 1, caps 0 to 2 follow the cap ahead of them
 * while cap 3 moves along a cubic Bezier from the start through two control points to the
 * destination, and caps above the target Y are deactivated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Wave extends Widget
{
    /**
     * All four caps start at the start point. The first control point lies a quarter screen height
     * toward the vertical middle, and the second also a quarter screen width toward the horizontal
     * middle; on a 240x320 screen, a start of (20, 300) gives (20, 220) and (80, 220).
     */
    public Wave(GameCanvas game, int nXStart, int nYStart, int nXTarget, int nYTarget)
    {
        m_arrayCaps = new Position[4];
        for (byte idx = 0; idx < 4; idx++)
            m_arrayCaps[idx] = new Position(nXStart, nYStart);

        phase = 0;
        m_pGame = game;
        m_nXTarget = (short) nXTarget;
        m_nYTarget = (short) nYTarget;
        m_nType = 0;
        m_nCount = 0;
        m_ptStart = new Point(nXStart, nYStart);
        m_ptDest = new Point(m_nXTarget, m_nYTarget);
        m_ptControl1 = new Point(nXStart, nYStart);
        m_ptControl2 = new Point(nXStart, nYStart);
        m_nRati = 0;
        if (nXStart < GameCanvas.screenWidth >> 1)
        {
            if (nYStart < GameCanvas.screenHeight >> 1)
            {
                m_ptControl1.posX = m_ptStart.posX;
                m_ptControl1.posY = m_ptStart.posY + (GameCanvas.screenHeight >> 2);
                m_ptControl2.posX = m_ptStart.posX + (GameCanvas.screenWidth >> 2);
                m_ptControl2.posY = m_ptControl1.posY;
            } else
            {
                m_ptControl1.posX = m_ptStart.posX;
                m_ptControl1.posY = m_ptStart.posY - (GameCanvas.screenHeight >> 2);
                m_ptControl2.posX = m_ptStart.posX + (GameCanvas.screenWidth >> 2);
                m_ptControl2.posY = m_ptControl1.posY;
            }
        } else
        if (nYStart < GameCanvas.screenHeight >> 1)
        {
            m_ptControl1.posX = m_ptStart.posX;
            m_ptControl1.posY = m_ptStart.posY + (GameCanvas.screenHeight >> 2);
            m_ptControl2.posX = m_ptStart.posX - (GameCanvas.screenWidth >> 2);
            m_ptControl2.posY = m_ptControl1.posY;
        } else
        {
            m_ptControl1.posX = m_ptStart.posX;
            m_ptControl1.posY = m_ptStart.posY - (GameCanvas.screenHeight >> 2);
            m_ptControl2.posX = m_ptStart.posX - (GameCanvas.screenWidth >> 2);
            m_ptControl2.posY = m_ptControl1.posY;
        }
    }

    public final void updateWave(int deltaTicks)
    {
        // Computed before this call moves anything, so finished reflects cap 0 as of the previous
        // update.
        finished = !m_arrayCaps[0].active;
        m_nCount += deltaTicks;
        // Phase 4 of type 0 lasts 300 ticks and every other phase lasts 50. Switching to type 1 at
        // the same moment as phase 5 keeps the type 0 loop from indexing a fifth cap.
        if (phase == 4 && m_nType == 0)
        {
            if (m_nCount >= 300)
            {
                phase++;
                m_nCount = 0;
                m_nType = 1;
            }
        } else
        if (m_nCount >= 50)
        {
            phase++;
            m_nCount = 0;
        }
        // Caps move only on the update where the phase changes; since phase and m_nOldPhase both
        // start at 0, early updates move nothing until 50 ticks have added up.
        if (phase != m_nOldPhase)
        {
            switch (m_nType)
            {
            case 0:
                // Phase n lifts caps 0 to n-1, so after phase 4 cap 0 is 20 pixels up, cap 1 15,
                // cap 2 10 and cap 3 5.
                for (byte i = 0; i < phase; i++)
                    m_arrayCaps[i].y -= 5;

                break;

            case 1:
                // Caps update in index order, so cap i copies cap i+1 before that cap moves and
                // trails it by one phase; inactive caps stay where they are.
                for (byte i = 0; i <= 3; i++)
                {
                    if (!m_arrayCaps[i].active)
                         {
                        continue;
                    }
                    if (i < 3)
                     {
                        m_arrayCaps[i].x = m_arrayCaps[i + 1].x;
                        m_arrayCaps[i].y = m_arrayCaps[i + 1].y;
                    } else
                     {
                        // last cap follows a cubic Bezier curve from the start point to the destination
                        Point pt = new Point();
                        Point coff1;
                        Point coff2;
                        // The curve parameter grows on each type 1 phase and is never reset, so
                        // cap 3 advances along the curve phase by phase.
                        m_nRati += BaseLayer.parseFixed("0.1");
                        Point coffa = new Point();
                        Point coffb = new Point();
                        Point coffc = new Point();
                        coff1 = new Point();
                        coff2 = new Point();
                        // De Casteljau's construction: three interpolations between neighbouring
                        // points, two between those results and a final one give the Bezier point
                        // at m_nRati.
                        interpolate(coffa, m_ptStart, m_ptControl1);
                        interpolate(coffb, m_ptControl1, m_ptControl2);
                        interpolate(coffc, m_ptControl2, m_ptDest);
                        interpolate(coff1, coffa, coffb);
                        interpolate(coff2, coffb, coffc);
                        interpolate(pt, coff1, coff2);
                        m_arrayCaps[i].x = (short) pt.posX;
                        m_arrayCaps[i].y = (short) pt.posY;
                    }
                    // A cap above the target Y is deactivated and reported through the global
                    // highlightHud flag.
                    if (m_arrayCaps[i].y < m_nYTarget)
                     {
                        m_arrayCaps[i].active = false;
                        GameCanvas.highlightHud = true;
                    }
                }

                break;
            }
        }
        m_nOldPhase = phase;
    }

    private void interpolate(Point pt, Point pt0, Point pt1)
    {
        // The difference times the fixed-point ratio is converted back with fromFixed and added to
        // pt0; the result goes into the caller's pt.
        pt.posX = pt0.posX + BaseLayer.fromFixed((pt1.posX - pt0.posX) * m_nRati);
        pt.posY = pt0.posY + BaseLayer.fromFixed((pt1.posY - pt0.posY) * m_nRati);
    }

    public final void drawWave(Graphics g)
    {
        // Runs from cap 3 down to 0 so cap 0 is painted last and lies on top where caps overlap.
        for (int idx = 3; idx >= 0; idx--)
        {
            if (!m_arrayCaps[idx].active)
                 {
                continue;
            }
            m_pGame.gameScreen.hudIcons[11].draw(g, m_arrayCaps[idx].x, m_arrayCaps[idx].y, 0);
        }

    }

    public byte m_nType;
    private GameCanvas m_pGame;
    private short m_nXTarget;
    private short m_nYTarget;
    private Position m_arrayCaps[];
    private byte phase;
    private byte m_nOldPhase;
    private int m_nCount;
    private Point m_ptStart;
    private Point m_ptControl1;
    private Point m_ptControl2;
    private Point m_ptDest;
    private int m_nRati;
}
