/*
 * Checks both searches against the built-in dictionary. For Quick Search it covers an exact match,
 * stepping to following words with Search/Next, suggestions for a missing word, the
 * first-character check, and a readable entry for each letter a–z. For Dynamic Search it covers
 * the five-word list for a prefix, opening a chosen word's meaning, paging with Next Five, and
 * that the list stops updating once the screen is left.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends MidletTest
{
    @Test
    public void quickSearchShowsTheWordThenTheNextOnesThenTheEnd() throws Exception
    {
        press("Next");
        open("Quick Search");
        screen("SMD::Quick Search");
        // "Apple" comes back as "apple" in the field, so input is lowercased.
        Form f = quickSearch("Apple");
        assertEquals("Searchapple\nAPPLE =  n.a round fruit with red, green or yellow skin and white flesh. \n", text(f));
        // With the field now holding "apple", pressing again moves to the next word of that letter
        // and writes it into the field.
        press("Search/Next");
        assertEquals("Searcharrow\nARROW =  n.\n1. a thin stick with a sharp point, shot from a bow. \n2. a sign that shows a direction. \n", text(f));
        press("Search/Next");
        assertTrue(text(f).startsWith("Searchaxe\nAXE =  n.a tool"));
        press("Search/Next");
        // After the letter's last word, the field falls back to just "a" and the end message
        // shows.
        assertEquals("Searcha\nNo more words beginning this letter\n", text(f));
    }

    @Test
    public void quickSearchOfAMissingWordOffersPreferredWords() throws Exception
    {
        press("Next");
        open("Quick Search");
        screen("SMD::Quick Search");
        String shown = text(quickSearch("ca"));
        // "ca" is missing, so the field takes the first suggestion, "car", and two preferred words
        // are listed.
        assertTrue(shown, shown.startsWith("Searchcar\nCA not found. 2 Preferred Words:\nCAR =  n.a road vehicle"));
        assertTrue(shown, shown.contains("\nCARD =  n.\n1. a piece of stiff paper."));
    }

    @Test
    public void quickSearchChecksTheBeginning() throws Exception
    {
        press("Next");
        open("Quick Search");
        screen("SMD::Quick Search");
        // A digit is an accepted first character but "#" is not; empty input shows nothing below
        // the field.
        assertEquals("Search3d\n3D =  adj.having or seeming to have depth as well as width and height. \n", text(quickSearch("3d")));
        assertEquals("Search#a\nInvalid beginning\n", text(quickSearch("#a")));
        assertEquals("Search\n", text(quickSearch("")));
    }

    @Test
    public void everyLetterFileDecodesWithItsKey() throws Exception
    {
        press("Next");
        open("Quick Search");
        screen("SMD::Quick Search");
        for(char c = 'a'; c <= 'z'; c++)
        {
            String shown = text(quickSearch(c + ""));
            // Each single letter must be missing with one or two suggestions ("Word" or "Words"),
            // and all output must be printable ASCII or newlines.
            assertTrue(shown, shown.matches("Search[a-z]+\n[A-Z] not found\\. [12] Preferred Words?:\n[A-Z]+ =  (n|v|adj|prep)\\.[\\x20-\\x7e\n]+"));
        }
    }

    @Test
    public void dynamicSearchListsFromThePrefixAndShowsTheChosenMeaning() throws Exception
    {
        press("Next");
        open("Dynamic Search");
        Form f = (Form) screen("SMD::Dynamic Search");
        ((TextField) f.get(0)).setString("cz");
        // A prefix with no words leaves the list empty.
        assertEquals("Searchcz\nList of words:\n", shows(f, "List of words:\n"));
        ((TextField) f.get(0)).setString("car");
        assertEquals("Searchcar\nList of words:car,card,care,career,careful\n", shows(f, "List of words:car"));
        ((ChoiceGroup) f.get(1)).setSelectedIndex(2, true);
        press("OK");
        assertEquals("CARE =  n.attention given to keep someone safe and well. \n v.to feel that something matters. \n",
                     text(screen("SMD::Word's Meaning")));
        press("Back");
        screen("SMD::Dynamic Search");
        ((ChoiceGroup) f.get(1)).setSelectedIndex(4, true);
        press("Next Five");
        assertEquals("Searchcareful\nList of words:careful,cargo,carpet,carry,cold\n", shows(f, "List of words:careful"));
        press("Back");
        screen("Select");
        ((TextField) f.get(0)).setString("b");
        // After leaving, a changed prefix and a 600 ms wait must not refresh the list, so updates
        // stop once the screen is left.
        Thread.sleep(600);
        assertTrue(text(f).contains("List of words:careful"));
    }
}
