/*
 * Drives the MIDlet headlessly from its title screen into the main menu, then checks the menu's
 * entries, the Instruction and About screens with their License links, and that Exit ends the
 * MIDlet. Each test presses Next to reach the "Select" list and then goes through press, open and
 * screen, so each step waits until a new screen replaces the one just acted on.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest extends MidletTest
{
    @Test
    public void titleScreenPaintsItsImagesAndNextOpensTheMenu() throws Exception
    {
        TitleCanvas title = (TitleCanvas) displayAccess.getCurrent();
        // Paints onto an offscreen 176x220 image so the canvas's drawing code runs without a
        // display; the test only requires that painting throws nothing.
        title.paint(Image.createImage(176, 220).getGraphics());
        press("Next");
        List menu = (List) screen("Select");
        String[] entries = new String[menu.size()];
        for(int i=0; i<entries.length; i++)
            entries[i] = menu.getString(i);
        assertEquals(Arrays.asList("Quick Search", "Dynamic Search", "Add/Delete", "Notebook", "Instruction", "About", "Exit"),
                     Arrays.asList(entries));
    }

    @Test
    public void instructionThenLicenseThenBackToTheMenu() throws Exception
    {
        press("Next");
        open("Instruction");
        assertTrue(text(screen("SMD::Instructions")).contains("S.M.D Version: 3.5"));
        press("License");
        assertTrue(text(screen("SMD::License")).contains("licensed to you on an As-Is basis"));
        // Back from License must lead straight to the menu, not to the Instruction form that
        // License was opened from.
        press("Back");
        screen("Select");
    }

    @Test
    public void aboutThenLicense() throws Exception
    {
        press("Next");
        open("About");
        assertTrue(text(screen("SMD::About Developer.")).contains("Engr. Alex Morgan."));
        press("License");
        screen("SMD::License");
        press("Back");
        screen("Select");
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception
    {
        press("Next");
        open("Exit");
        // Exit may finish on another thread, so this polls every 20 ms for up to 5 seconds until
        // the bridge no longer reports this MIDlet as current.
        long end = System.currentTimeMillis() + 5000;
        while(MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
