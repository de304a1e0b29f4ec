/*
 * Exercises the user notebook: adding notes through the Add/Delete form, finding them in both
 * searches and the Notebook list, refusing empty or built-in headings, updating or deleting an
 * existing heading, and the Notebook's Edit, Add and Delete commands. The helpers chain together:
 * fill types a heading and meaning and presses Add/Del, note also confirms the success alert and
 * waits to be back on the form, and notebook returns to the menu and opens the Notebook. Storage
 * is in-memory RMS, and the tests expect an empty notebook at the start.
 */
import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotebookTest extends MidletTest
{
    /**
     * Waits for the form first, so it works right after an alert's OK; it assumes heading is item
     * 0 and meaning is item 1.
     */
    void fill(String heading, String meaning) throws Exception
    {
        Form f = (Form) screen("SMD::Add/Delete");
        ((TextField) f.get(0)).setString(heading);
        ((TextField) f.get(1)).setString(meaning);
        press("Add/Del");
    }

    void note(String heading, String meaning) throws Exception
    {
        fill(heading, meaning);
        // This is the alert title exactly as the MIDlet spells it; waiting for it confirms the
        // note was stored before OK is pressed.
        screen("Successfull");
        press("OK");
        screen("SMD::Add/Delete");
    }

    /**
     * Requires that Back on the current screen leads to the menu.
     */
    String notebook() throws Exception
    {
        press("Back");
        open("Notebook");
        return text(screen("SMD::Notebook"));
    }

    void choose(String entry) throws Exception
    {
        // Only selects; if no entry matches, the selection is left as it was and the next command
        // acts on that.
        ChoiceGroup notes = (ChoiceGroup) ((Form) displayAccess.getCurrent()).get(0);
        for(int i=0; i<notes.size(); i++)
            if(notes.getString(i).equals(entry)) notes.setSelectedIndex(i, true);
    }

    @Test
    public void aNewNoteIsFoundBySearchesAndListedWithItsDate() throws Exception
    {
        press("Next");
        open("Add/Delete");
        note("Smd", "my own note");
        press("Back");
        open("Quick Search");
        screen("SMD::Quick Search");
        // The note typed as "Smd" is found by the lowercase search and shown as "SMD", so heading
        // case does not matter.
        assertEquals("Searchsmd\nSMD = my own note \n", text(quickSearch("smd")));
        press("Back");
        open("Dynamic Search");
        Form f = (Form) screen("SMD::Dynamic Search");
        ((TextField) f.get(0)).setString("sm");
        // The dynamic list fills in after a delay, so shows polls until the word appears.
        assertTrue(shows(f, "List of words:smd").contains("List of words:smd"));
        assertEquals("List of notes:smd\n", notebook());
        press("OK");
        Calendar now = Calendar.getInstance();
        // The date is day:month:year without zero padding, and the month is +1 because
        // Calendar.MONTH counts from 0.
        assertEquals("SMD = my own note\nWritten: " + now.get(Calendar.DAY_OF_MONTH) + ":" + (now.get(Calendar.MONTH) + 1)
                     + ":" + now.get(Calendar.YEAR) + "\n", text(screen("SMD::Your notes")));
    }

    @Test
    public void emptyFieldsAndBuiltInWordsAreNotStored() throws Exception
    {
        press("Next");
        open("Add/Delete");
        // A meaning of only a space is treated as empty and gets an alert instead of being stored.
        fill("smd", " ");
        screen("Enter Heading & Meaning.");
        press("OK");
        // "Apple" is a built-in dictionary word, so it is refused as a note.
        fill("Apple", "a fruit");
        screen("Word isn't added.");
        press("OK");
        screen("SMD::Add/Delete");
        assertTrue(notebook().startsWith("You have no noted data."));
    }

    @Test
    public void anExistingHeadingIsUpdatedOrDeleted() throws Exception
    {
        press("Next");
        open("Add/Delete");
        note("smd", "first");
        fill("smd", "second");
        Form f = (Form) displayAccess.getCurrent();
        // An existing heading adds a notice and a choice of Update (index 0) or Delete (index 1);
        // the replaceAll calls drop the field contents after the two labels so that only the
        // layout is compared.
        assertEquals("Heading\nMeaning\nThis Heading already exists.\nWhat do you want?Update meaning.,Delete heading.\n",
                     text(f).replaceAll("Heading\\w+", "Heading").replaceAll("Meaning\\w+", "Meaning"));
        // OK with the default choice, index 0, updates the meaning.
        press("OK");
        screen("Successfull");
        press("OK");
        screen("SMD::Add/Delete");
        assertEquals("List of notes:smd\n", notebook());
        // Edit on the single listed note opens the form prefilled, which shows the update to
        // "second" was stored.
        press("Edit");
        assertEquals("Headingsmd\nMeaningsecond\n", text(screen("SMD::Add/Delete")));
        fill("smd", "third");
        ((ChoiceGroup) ((Form) displayAccess.getCurrent()).get(2)).setSelectedIndex(1, true);
        press("OK");
        screen("Deleted Successfully.");
        press("OK");
        screen("SMD::Add/Delete");
        // Back returns to the Notebook here because Edit opened the form from it.
        press("Back");
        assertTrue(text(screen("SMD::Notebook")).startsWith("You have no noted data."));
    }

    @Test
    public void theNotebookEditsAddsAndDeletes() throws Exception
    {
        press("Next");
        open("Add/Delete");
        note("smd", "first");
        note("tmp", "second");
        notebook();
        choose("smd");
        press("Edit");
        assertEquals("Headingsmd\nMeaningfirst\n", text(screen("SMD::Add/Delete")));
        press("Back");
        screen("SMD::Notebook");
        press("Add");
        assertEquals("Heading\nMeaning\n", text(screen("SMD::Add/Delete")));
        press("Back");
        screen("SMD::Notebook");
        choose("smd");
        press("Delete");
        // Delete in the Notebook removes the chosen note with no alert, and the list is rebuilt
        // with only "tmp".
        assertEquals("List of notes:tmp\n", text(screen("SMD::Notebook")));
    }

    @Test
    public void addDelFromTheSearchesCarriesTheWordAndBackReturns() throws Exception
    {
        press("Next");
        open("Quick Search");
        screen("SMD::Quick Search");
        quickSearch("apple");
        // Add/Del from Quick Search carries the searched word into Heading and leaves Meaning
        // empty; Back then restores the search screen with its result.
        press("Add/Del");
        assertEquals("Headingapple\nMeaning\n", text(screen("SMD::Add/Delete")));
        press("Back");
        assertTrue(text(screen("SMD::Quick Search")).startsWith("Searchapple\nAPPLE =  n.a round fruit"));
        press("Back");
        open("Dynamic Search");
        Form f = (Form) screen("SMD::Dynamic Search");
        ((TextField) f.get(0)).setString("car");
        shows(f, "List of words:");
        press("Add/Del");
        assertEquals("Headingcar\nMeaning\n", text(screen("SMD::Add/Delete")));
        press("Back");
        // Returning to Dynamic Search keeps both the prefix and its list.
        assertEquals("Searchcar\nList of words:car,card,care,career,careful\n", shows(screen("SMD::Dynamic Search"), "List of words:"));
        press("Back");
        screen("Select");
    }
}
