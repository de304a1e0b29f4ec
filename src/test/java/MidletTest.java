import java.lang.reflect.Method;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Runs SMD in MicroEmulator without a window and drives it as its soft keys do. */
public abstract class MidletTest
{
    Dictionary midlet;
    DisplayAccess displayAccess;
    Displayable pressedOn;

    @Before
    public void startMidlet()
    {
        // Record stores live in memory rather than on disk; the notebook tests expect each run to
        // start with no notes.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Dictionary"});
        midlet = (Dictionary) MIDletBridge.getCurrentMIDlet();
        displayAccess = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // A null title waits for the title screen, which has none.
        screen(null);
    }

    /** Waits until the screen with this title (null: the title screen) replaces the one last pressed on. */
    Displayable screen(String title)
    {
        long end = System.currentTimeMillis() + 5000;
        while(true)
        {
            Displayable d = displayAccess.getCurrent();
            // Skipping the displayable last pressed on stops a stale screen from matching while
            // the MIDlet is still switching. So this never returns the screen just pressed on,
            // even when its title matches.
            if(d != null && d != pressedOn && (title == null ? d.getTitle() == null : title.equals(d.getTitle())))
                return d;
            if(System.currentTimeMillis() > end)
                fail("Expected screen " + title + ", shown: " + (d == null ? null : d.getTitle()));
            // Interruption is ignored; only the deadline ends the wait.
            try { Thread.sleep(20); } catch(InterruptedException e) { }
        }
    }

    /** Waits until the form shows this text, as a timer of the MIDlet may append it later; returns what it shows. */
    static String shows(Displayable d, String expected) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;
        // On timeout the text is still returned, so the caller's assertion reports what was
        // actually shown.
        while(!text(d).contains(expected) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return text(d);
    }

    /** Presses the command with this label on the screen shown now. */
    void press(String label) throws Exception
    {
        Displayable d = displayAccess.getCurrent();
        // getCommands is not public, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for(Object c : (java.util.Vector) commands.invoke(d))
            if(((Command) c).getLabel().equals(label))
            {
                // Set before dispatching, since the command may switch screens before
                // commandAction returns.
                pressedOn = d;
                displayAccess.commandAction((Command) c, d);
                return;
            }
        fail("No command " + label + " on " + d.getTitle());
    }

    /** Types a word into the Quick Search shown now and presses Search/Next. */
    Form quickSearch(String word) throws Exception
    {
        Form f = (Form) displayAccess.getCurrent();
        ((TextField) f.get(0)).setString(word);
        press("Search/Next");
        return f;
    }

    /** Chooses an entry of the menu, as its select key does. */
    void open(String entry)
    {
        List menu = (List) screen("Select");
        for(int i=0; i<menu.size(); i++)
            if(menu.getString(i).equals(entry))
            {
                // Selects the entry, then fires SELECT_COMMAND, as an implicit List does on its
                // select key.
                menu.setSelectedIndex(i, true);
                pressedOn = menu;
                displayAccess.commandAction(List.SELECT_COMMAND, menu);
                return;
            }
        fail("No menu entry " + entry);
    }

    /** What a form shows: each item's label and text, one a line. */
    static String text(Displayable d)
    {
        Form f = (Form) d;
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<f.size(); i++)
        {
            Item item = f.get(i);
            // Label and content are joined with no separator: label Search and text apple give
            // Searchapple. Choices are joined by commas, as in List of words:car,card.
            sb.append(item.getLabel() == null ? "" : item.getLabel());
            if(item instanceof StringItem) sb.append(((StringItem) item).getText());
            if(item instanceof TextField) sb.append(((TextField) item).getString());
            if(item instanceof ChoiceGroup)
                for(int k=0; k<((ChoiceGroup) item).size(); k++)
                    sb.append(k == 0 ? "" : ",").append(((ChoiceGroup) item).getString(k));
            sb.append('\n');
        }
        return sb.toString();
    }
}
