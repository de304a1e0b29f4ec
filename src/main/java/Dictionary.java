/*
 * Runs a phone dictionary and notebook. Headings are looked up in bundled resource pairs: one
 * index file of headings and one value file of XOR-encoded meanings per starting letter, with
 * digits sharing one pair, read pair by pair in lockstep with readUTF. User-added headings,
 * meanings and dates live in the "customData" record store. Each screen is built on demand, and
 * its command listener calls the next step, so searchText, word, meaning, quickForm, searchField,
 * choiceGroup and the open streams act as state shared between screens. openIndexFiles must run
 * before any lookup, because it opens the streams, opens the store with a heading-ordered
 * enumeration and sets letterIndex, which xorDecode uses.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Dictionary extends MIDlet
{
    Command searchNextCommand;
    Command nextCommand;
    Command nextFiveCommand;
    Command backCommand;
    Command addDelCommand;
    Command okCommand;
    Command editCommand;
    Command licenseCommand;
    
    /**
     * Query or heading, lowercased, shared across screens: searches read it, and the Add/Delete
     * screen copies it into its heading field.
     */
    String searchText;
    /**
     * Heading stream of the open resource pair; each readUTF here must be paired with one on
     * valueInput so the nth heading stays with the nth meaning.
     */
    DataInputStream indexInput;
    DataInputStream valueInput;

    /**
     * Reused by quick search, Add/Delete and the note view, and each of them replaces it; quick
     * search and Add/Delete also replace searchField, so listeners act on whichever form was built
     * last.
     */
    Form quickForm;
    Form notebookForm;
    Form dynamicForm;
    TextField searchField;
    TextField meaningField;
    TextField dynamicSearchField;

    Display display;
    
    private List menuList;
    String[] menuItems = {"Quick Search", "Dynamic Search", "Add/Delete", "Notebook", "Instruction", "About", "Exit"};

    /**
     * Last heading/meaning pair read by the lookup methods; meaning holds raw encoded text until a
     * caller passes it to xorDecode, and is also reused as the meaning that prefills the
     * Add/Delete screen.
     */
    String word;
    String meaning;
    /**
     * Heading at which the quick-search streams stand; when the search field still equals it,
     * Search/Next reads the following pair instead of searching again.
     */
    String lastWord;
    /**
     * Parallel arrays of dynamic-search results, where index i matches item i of choiceGroup; six
     * slots hold up to five file entries plus one custom record.
     */
    String[] words;
    String[] meanings;
    int matchCount;
    /**
     * Id of the custom record that saveEntry found with the same heading; deleteEntry deletes this
     * id, so it only means something right after that match.
     */
    int recordId;
    /**
     * Field text the timer task last handled; starting as a single space makes the first tick
     * differ from any field text other than a lone space.
     */
    String lastSearch;

    ChoiceGroup choiceGroup;
    /**
     * Polls the dynamic search field; it is cancelled before a new one is made and on Back.
     */
    Timer searchTimer;

    RecordStore recordStore;
    RecordEnumeration recordEnum;

    // XOR keys for the meaning data files: indices 0-25 for 'a'-'z', 26 for '0'-'9'
    final int[] xorKey = new int[] {9,20,1,0,19,29,77,13,14,11,8,28,57,17,12,32,
                                    30,45,59,67,86,75,88,43,22,47,39};
    // Selects the key in 'xorKey' for the data file currently open
    static int letterIndex;
    
    /**
     * Orders custom records by their first UTF string, the heading: for "apple" and "bat"
     * compareTo is negative, giving PRECEDES, so enumerations list headings in String.compareTo
     * order. A record that cannot be read compares as EQUIVALENT.
     */
    RecordComparator recordComparator = new RecordComparator(){ 
      public final int compare(byte[] a, byte[] b)
      {
        int val;
        try
        {
            DataInputStream a1 = new DataInputStream(new ByteArrayInputStream(a));
            DataInputStream b1 = new DataInputStream(new ByteArrayInputStream(b));
            if((val = a1.readUTF().compareTo(b1.readUTF())) == 0)
                return RecordComparator.EQUIVALENT;
            return val >=0 ? RecordComparator.FOLLOWS : RecordComparator.PRECEDES;
        }catch(Exception e)
        {}
        return RecordComparator.EQUIVALENT;
      }
    };

    public Dictionary()
    { 
    }

    /**
     * Creates the shared commands and the six-slot result arrays, then shows the title canvas; any
     * command there opens the menu.
     */
    public void startApp()
    {
        display = Display.getDisplay(this);
        words = new String[6];
        meanings = new String[6];
        searchNextCommand = new Command("Search/Next", Command.SCREEN, 0);
        nextCommand = new Command("Next", Command.SCREEN, 0);
        backCommand = new Command("Back", Command.BACK, 4);
        addDelCommand = new Command("Add/Del", Command.SCREEN, 4);
        editCommand = new Command("Edit", Command.SCREEN, 3);
        okCommand = new Command("OK", Command.OK, 2);
        nextFiveCommand = new Command("Next Five", Command.SCREEN, 4);
        licenseCommand = new Command("License", Command.SCREEN, 3);
        final TitleCanvas titleCanvas = new TitleCanvas();
        titleCanvas.addCommand(nextCommand);
        titleCanvas.setCommandListener(new CommandListener()
        {
            public final void commandAction(Command c, Displayable s1)
            {
                Dictionary.this.showMenu();
            }
        });
        display.setCurrent(titleCanvas);
    }//End of startApp

    /**
     * Case numbers are positions in menuItems, so reordering that array requires changing these
     * cases.
     */
    private void handleMenuSelection()
    {
      switch(menuList.getSelectedIndex())
      {
    	case 0:
                showQuickSearch();
                break;
    	case 1:
                showDynamicSearch(false);
                break;
    	case 2:
                showAddDelete(null, false, 0);
                break;
    	case 3:
                showNotebook();
                break;
    	case 4:
                showInstructions();
                break;
    	case 5:
                showAbout();
                break;
    	case 6:
                destroyApp(true); 
                notifyDestroyed();
                break;
      }
    }//End of handleMenuSelection

    public final void showMenu()
    {
      // An IMPLICIT list fires the listener when an item is selected, so the listener ignores
      // which command arrived and reads the selected index.
      menuList = new List("Select", Choice.IMPLICIT, menuItems, null);
      menuList.setCommandListener(new CommandListener()
      {
          public final void commandAction(Command c, Displayable s1)
          {
              Dictionary.this.handleMenuSelection();
          }
      });
      display.setCurrent(menuList);
    }

    /**
     * Builds the quick search form with the search field at index 0 and results appended after it;
     * lastWord is reset so that the first Search always opens the files and looks the text up.
     */
    public final void showQuickSearch()
    {
        meaning = "";
        lastWord = null;
        quickForm = new Form("SMD::Quick Search");
        searchField = new TextField("Search", "", 50, TextField.ANY);
        quickForm.addCommand(backCommand);
        quickForm.addCommand(searchNextCommand);
        quickForm.addCommand(addDelCommand);
        quickForm.setCommandListener(new CommandListener()
        {
        public final void commandAction(Command c, Displayable s1)
          {
            // Read on every command, so Add/Del prefills its heading with the trimmed lowercase
            // field text.
            searchText = searchField.getString().toLowerCase().trim();
            if(c == backCommand)
            {
                closeStreams();
                showMenu();
                return;
            }
            else if(c == searchNextCommand)
            {
                runQuickSearch();
            }
            else if(c == addDelCommand)
            {
              meaning = "";
              showAddDelete(quickForm, true, 1);
            }
          }
        });
      quickForm.append(searchField);
      display.setCurrent(quickForm);
    }//End of showQuickSearch

    /**
     * Chooses between a new lookup and stepping. Text that differs from lastWord reopens the pair
     * for its first character and runs quickLookup; text equal to it reads the next pair. Example:
     * after looking up "cat" the field still shows "cat", so pressing Search/Next again shows the
     * heading stored after it.
     */
    private void runQuickSearch()
    {
        if(quickForm.size() >= 2) //For deleting existing items
        {
            // Deletes from the end down to index 1, so the search field at index 0 stays.
            for(int i=quickForm.size() - 1; i>0; i--)
                quickForm.delete(i);
        }
        if(searchText.length() <= 0) return;
        // Writes back the normalized text so the next comparison with lastWord sees the same
        // string.
        searchField.setString(searchText);
        if(!searchText.equals(lastWord))
        {
            lastWord = searchText;
            closeStreams();
            if(openIndexFiles(quickForm))
                quickLookup();
        }
        else showNextWord();
    }//End of runQuickSearch

    /**
     * Reads the pair after the streams' current position and shows it, putting its heading in the
     * field and in lastWord, so each further Search/Next keeps stepping through the same file.
     */
    private void showNextWord()
    {
        word = "";
        meaning = "";
        try 
        {
            word = indexInput.readUTF();
            meaning = valueInput.readUTF();
            searchField.setString(word);
            lastWord = word;
        }
        catch(EOFException e)
        {
            if(quickForm.size() >= 2)   //For deleting existing items
            {
                for(int i=quickForm.size() - 1; i>0; i--)
                    quickForm.delete(i);
            }
            // At end of file the field gets the last heading's first letter, which differs from
            // lastWord unless that heading is one letter long, so the next Search reopens the file
            // and looks that letter up.
            searchField.setString(lastWord.charAt(0) + "");
            quickForm.append(new StringItem("", "No more words beginning this letter"));
        }
        catch (Exception e) { }
        // After end of file meaning is empty, so formatMeaning returns an empty buffer and the
        // return below skips the append.
        meaning = xorDecode(meaning);
        StringBuffer sb = formatMeaning(meaning);
        if (sb.length() < 1)
            return;

        quickForm.append(new StringItem(word.toUpperCase() + " = ", sb.toString()));
    }//End of showNextWord

    /**
     * Builds the dynamic search form and starts a timer that polls the field every 200 ms,
     * rerunning runDynamicSearch when the text changes; returning restores the previous searchText
     * when coming back from Add/Delete.
     */
    private void showDynamicSearch(boolean returning)
    {
        dynamicForm = new Form("SMD::Dynamic Search");
        dynamicSearchField = new TextField("Search", "", 50, TextField.ANY);
        if(returning) dynamicSearchField.setString(searchText);
        dynamicForm.addCommand(okCommand);
        dynamicForm.addCommand(backCommand);
        dynamicForm.addCommand(addDelCommand);
        dynamicForm.addCommand(editCommand);
        dynamicForm.addCommand(nextFiveCommand);
        dynamicForm.setCommandListener(new CommandListener()
        {
          public final void commandAction(Command c, Displayable s1)
          {
            if(c == backCommand)
            {
                if (searchTimer != null)
                {
                  searchTimer.cancel();
                  System.out.println("Timer thread exit");
                }
                showMenu();
            }
            else if(c == okCommand)
            {
                // choiceGroup items are in the same order as words and meanings, so the selected
                // index picks the matching pair.
                int selectedIndex = choiceGroup.getSelectedIndex();
                showWordMeaning(selectedIndex);
            }
            else if(c == nextFiveCommand)
            {
                int selectedIndex = choiceGroup.getSelectedIndex();
                // Puts the selected heading in the field; on the next tick the timer sees the
                // change and lists that heading and the pairs after it.
                searchText = choiceGroup.getString(selectedIndex);
                dynamicSearchField.setString(searchText);
            }
            else if(c == addDelCommand)
            {
                  choiceGroup.getSelectedIndex();
                  // Heading is prefilled from searchText, and the meaning is left empty for a new
                  // entry.
                  meaning = "";
                  dynamicSearchField.setString(searchText);
                  showAddDelete(dynamicForm, true, 2);
            }
            else if(c == editCommand)
            {
                  int selectedIndex = choiceGroup.getSelectedIndex();
                  // Edit copies the selected pair into meaning and searchText, which showAddDelete
                  // uses to prefill its fields.
                  meaning = meanings[selectedIndex];
                  searchText = words[selectedIndex];
                  dynamicSearchField.setString(searchText);
                  showAddDelete(dynamicForm, true, 2);
            }
          }
        });
        lastSearch = " ";
      try
      {
        // Runs on the timer's own thread, not the UI thread, and reads and changes the form from
        // there.
        TimerTask task = new TimerTask()
        {
          public final void run()
          {
            searchText = dynamicSearchField.getString().toLowerCase();
            // Text unchanged since the last tick does nothing, so each edit triggers one search.
            if(lastSearch.equals(searchText)) return;
            if(searchText.length() > 0)
              runDynamicSearch();
            else 
            {
              for(int i=1; i<dynamicForm.size(); i++)                    
                     dynamicForm.delete(i);    //Delete except searchField item
            }
            lastSearch = searchText;
          }
        };
        if (searchTimer != null)
           searchTimer.cancel();
        searchTimer = new Timer();
        // First run after 200 ms, then every 200 ms until cancelled.
        searchTimer.schedule(task, 200L, 200L);
      } catch(Exception e) {e.printStackTrace();}
      dynamicForm.append(dynamicSearchField);
      display.setCurrent(dynamicForm);
    }//End of showDynamicSearch

    /**
     * Reopens the pair for the text's first character, so each search starts at the top of the
     * file; skipToWord then stops at the first heading starting with the text. That pair and the
     * pairs after it fill slots until five are held, and then the first custom heading starting
     * with the text, in heading order, adds one more slot. Example: for "ab" the first heading
     * starting with "ab" lands in slot 0, the four following headings fill slots 1 to 4, and a
     * custom "abc" fills slot 5.
     */
    private void runDynamicSearch()
    {
      if(openIndexFiles(dynamicForm) == false)
        return;
      skipToWord();
      words[0] = word;
      meanings[0] = xorDecode(meaning);
      // If skipToWord reached end of file without a match, word is not a prefix match, so
      // matchCount starts at 0 and any later entry overwrites slot 0.
      matchCount = word.startsWith(searchText) ? 1 : 0;

      try
      {
        while(matchCount < 5)
        {
            // End of file stops filling early and is caught below; the slots already filled stay.
            word = indexInput.readUTF();
            meaning = valueInput.readUTF();
            words[matchCount] = word;
            meanings[matchCount] = xorDecode(meaning);
            matchCount++;
        }
      }
      catch(EOFException e) {e.printStackTrace();}
      catch(Exception e) {e.printStackTrace();}

      boolean matched = false;
      int len = searchText.length();
      
      // Stops at the first custom heading whose lowercase form starts with the text; the
      // enumeration is heading-ordered, so this is the first such heading in compareTo order.
      while (recordEnum.hasNextElement())
      {
        try
        {
            int recordId = recordEnum.nextRecordId();
            byte[] rec = recordStore.getRecord(recordId);
            DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(rec));
            StringHolder sh = new StringHolder();
            sh.heading = inputStream.readUTF();
            sh.meaning = inputStream.readUTF();
            // Local copy that shadows the word field, so the file result in the field is left
            // untouched.
            String word = sh.heading.toLowerCase();
            int lenWord = word.length();

            if (lenWord >= len)
            {
                matched = true;
                for(int i=0; i<len; i++)
                {
                    if (searchText.charAt(i) != word.charAt(i))
                    {
                        matched = false;
                        break;
                    }
                }
                if(matched)
                {
                    words[matchCount] = sh.heading;
                    meanings[matchCount] = sh.meaning;
                    matchCount++;
                    break;
                }
            }
        }catch(Exception e) {System.out.println("Error: " + e.toString());}
    }

    if(matched)
        {
           // With exactly two entries, one from the file and one custom, the custom entry is moved
           // to the top of the list.
           if (matchCount == 2)
           {
               String w = words[0];
               String m = meanings[0];
               words[0] = words[1];
               meanings[0] = meanings[1];
               words[1] = w;
               meanings[1] = m;
           }
        }

        // Built in array order, which OK, Edit and Next Five depend on.
        choiceGroup = new ChoiceGroup("List of words:", Choice.EXCLUSIVE);
        for(int i=0; i<matchCount; i++)
            choiceGroup.append(words[i], null);

        if(dynamicForm.size() >= 2)   //Delete existing items
        {
            for(int i=1; i<dynamicForm.size(); i++)
                dynamicForm.delete(i);  //Except dynamicSearchField item
        }
        dynamicForm.append(choiceGroup);
    }//End of runDynamicSearch

    /**
     * Reads pairs in lockstep until a heading's first searchText.length() characters equal the
     * text, leaving word and the still-encoded meaning at that pair; headings shorter than the
     * text are passed over. If no heading matches, the end-of-file exception ends the loop and
     * word keeps the last value read.
     */
    private void skipToWord()
    {
        boolean matched = false;
        int len = searchText.length();

        try
        {
            do
            {
                word = indexInput.readUTF();
                meaning = valueInput.readUTF();
                int wordLen = word.length();
                if(wordLen >= len)
                {
                    matched = true;
                    for(int i=0; i<len; i++)
                    {
                        if(searchText.charAt(i) != word.charAt(i))
                        {
                            matched = false;
                            break;
                        }
                    }
                    if(matched)
                        break;
                }
            }while(true);
        } 
        catch(Exception e) {e.printStackTrace();}
    }//End of skipToWord

    /**
     * Entries in meanings are already decoded, so only formatting is applied; Back returns to the
     * dynamic form, whose timer keeps running.
     */
    private void showWordMeaning(int i)
    {
        Form f = new Form("SMD::Word's Meaning");
        StringBuffer sb = formatMeaning(meanings[i]);
        f.append(new StringItem(words[i].toUpperCase() + " = ", sb.toString()));
        f.addCommand(backCommand);
        f.setCommandListener(new CommandListener()
        {
          public final void commandAction(Command c, Displayable s1)
          {
                display.setCurrent(dynamicForm);
          }
        });
        display.setCurrent(f);
    }//End of showWordMeaning

    /**
     * Static help text; Back goes to the menu and License opens the license screen.
     */
    public final void showInstructions()
    {
        Form f = new Form("SMD::Instructions");
        f.append(new StringItem("Sun Mobile Dictionary & Notebook.\n", null));
        f.append(new StringItem(null, "S.M.D Version: 3.5"));
        f.append(new StringItem("This version contains 12243 words.", null));
        f.append(new StringItem("Quick Search:", "For quick searching and to learn new words. Pressing Search/Next command will show the next word.\n"));
        f.append(new StringItem("Dynamic Search: ", "For list of words. This is better to search word.\n"));
        f.append(new StringItem("Add/Del Word: ", "To add, update and delete custom words and meanings\n"));
        f.append(new StringItem("Notebook: ", "See your notes and dates. Update and delete also possible.\n"));
        f.append(new StringItem("Abbreviation: n=noun, pron=pronoun, adj=adjective, adv=adverv, v=verb, inte=interjection and so on.", null));
        f.addCommand(backCommand);
        f.addCommand(licenseCommand);
        f.setCommandListener(new CommandListener()
        {
            public final void commandAction(Command c, Displayable s1)
            {
                if(c == backCommand) showMenu();
                else if(c == licenseCommand) showLicense();
            }
        });
        display.setCurrent(f);
    }//End of showInstructions

    /**
     * Static license text; the listener acts on Back only.
     */
    public final void showLicense()
    {
        Form f = new Form("SMD::License");
        f.append(new StringItem("The Product is licensed to you on an As-Is basis, subject to the terms and conditions of this Agreement, for your personal use only.\n", null));
        f.append(new StringItem("(a) You may not modify or create any derivative works of the Product or documentation;\n", null));
        f.append(new StringItem("(b) You may not decompile, disassemble, reverse engineer, or otherwise attempt to derive the source code for the Product;\n", null));
        f.append(new StringItem("(c) You may not redistribute, encumber, sell, rent, lease, sublicense, or otherwise transfer rights to the Product without a prior written permission of Alex Morgan.", null));
        f.addCommand(backCommand);
        f.addCommand(licenseCommand);
        f.setCommandListener(new CommandListener()
        {
            public final void commandAction(Command c, Displayable s1)
            {
                if(c == backCommand) showMenu();
            }
        });
        display.setCurrent(f);
    }//End of showLicense

    /**
     * Builds the heading/meaning edit form into quickForm and searchField, replacing the quick
     * search ones. form is the screen it was opened from (null from the menu), and returnTo picks
     * which screen Back rebuilds: 1 quick search, 2 dynamic search, 3 notebook. When fillFields is
     * set and form is not null, searchText and meaning prefill the fields.
     */
    public final void showAddDelete(final Form form, boolean fillFields, final int returnTo)
    {
      quickForm = new Form("SMD::Add/Delete");
      searchField = new TextField("Heading", "", 50, TextField.ANY);
      meaningField = new TextField("Meaning", "", 500, TextField.ANY);
      if(form != null && fillFields)
      {
        searchField.setString(searchText);
        if(meaningField != null || meaningField.getString().length() != 0)
            meaningField.setString(meaning);
      }
      quickForm.addCommand(backCommand);
      quickForm.addCommand(addDelCommand);
      quickForm.setCommandListener(new CommandListener()
      {
        public final void commandAction(Command c, Displayable s1)
        {
          if(c == backCommand)
          {
            closeStreams();
            if(form == null)
            {
              showMenu();
              return;
            } else
            if(returnTo == 1)
            {
              // The rebuilt quick search form resets lastWord, so runQuickSearch looks searchText
              // up again and shows its result.
              showQuickSearch();
              runQuickSearch();
              return;
            } else
            if(returnTo == 2)
            {
              showDynamicSearch(true);
              return;
            } else
            if(returnTo == 3)
                showNotebook();
          }
          else if(c == addDelCommand)
            saveEntry(quickForm);
          else if(c == okCommand)
            deleteEntry();
        }
      });
      quickForm.append(searchField);
      quickForm.append(meaningField);
      display.setCurrent(quickForm);
    }//End of showAddDelete

    /**
     * Saves a new custom heading only if no built-in heading equals it. The whole index file for
     * its first character is scanned, and finding the heading shows an alert. Reaching end of file
     * means it is not built in: a custom record with the same heading then switches the form to an
     * Update/Delete choice, and otherwise the pair is stored with addRecord.
     */
    private void saveEntry(final Form form)
    {
      searchText = searchField.getString().trim().toLowerCase();
      meaning = meaningField.getString().trim();
      if(searchText.length() == 0 || meaning.length() == 0)
      {
        Alert alert1 = new Alert("Enter Heading & Meaning.", "Enter Heading and Meaning correctly.", null, AlertType.INFO);
	alert1.setTimeout(Alert.FOREVER);
	display.setCurrent(alert1);
        return;
      }
      // Also opens the store and the heading-ordered enumeration used below; a first character
      // that is neither a letter nor a digit stops here.
      if(openIndexFiles(form) == false)
        return;
      // Three items means an earlier Update/Delete choice is still shown, and it is removed before
      // checking again.
      if(form.size() == 3)
        form.delete(2);
      try
      {
        String s = "";
        do
        {
          s = indexInput.readUTF();
          s = s.toLowerCase();
        } while(searchText.equals(s) == false);
        // Reached only when the loop found the heading among the built-in ones.
        Alert alert2 = new Alert("Word isn't added.", "This is a built in word.\nYou can only change the word you added.", null, AlertType.INFO);
        alert2.setTimeout(Alert.FOREVER);
        display.setCurrent(alert2);
      }
      catch(EOFException eof)
      {
        while(recordEnum.hasNextElement()) 
        {
            try
            {
                // Kept in the field so deleteEntry can remove this record after the user chooses.
                recordId = recordEnum.nextRecordId();
                byte[] rec = recordStore.getRecord(recordId);
                DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(rec));
                StringHolder sh = new StringHolder();
                sh.heading = inputStream.readUTF();
                String word = sh.heading.toLowerCase();
                if(searchText.equals(word))
                {
                    choiceGroup = new ChoiceGroup("This Heading already exists.\nWhat do you want?", Choice.EXCLUSIVE);
                    choiceGroup.append("Update meaning.", null);
                    choiceGroup.append("Delete heading.", null);
                    if(form.size() <= 2)
                    {
                      // Swaps Add/Del for OK so the next confirmation goes to deleteEntry with
                      // this choice group.
                      form.removeCommand(addDelCommand);
                      form.addCommand(okCommand);
                      form.append(choiceGroup);
                      display.setCurrent(form);
                    }
                    return;
                }
            }
            catch(Exception e){System.out.println("Error: " + e.toString());}
        }

        // Fields are cleared before storing; searchText and meaning already hold the values.
        searchField.setString("");
        meaningField.setString("");
        try
        {
          closeStreams();
          recordStore = RecordStore.openRecordStore("customData", true);
          recordEnum = recordStore.enumerateRecords(null, recordComparator, false);
        }catch(Exception e) {System.out.println("Error" + e.toString());}
        addRecord(searchText, meaning);
      }//End of EOFException catch
      catch(Exception e) {e.printStackTrace();}
    }//End of saveEntry

    /**
     * Acts on the Update/Delete choice from saveEntry using recordId. Update deletes the record
     * and adds a new one with the edited meaning, while Delete only removes it. Afterwards the
     * choice group, the last form item, is removed and OK is swapped back for Add/Del.
     */
    private void deleteEntry()
    {
        int selectedIndex = choiceGroup.getSelectedIndex();
        try
        {
          closeStreams();
          recordStore = RecordStore.openRecordStore("customData", true);
          recordEnum = recordStore.enumerateRecords(null, recordComparator, false);
        }catch(Exception e){System.out.println("Error" + e.toString());}
        if(selectedIndex == 0)
        {
          try
          {
            recordStore.deleteRecord(recordId);
            searchField.setString("");
            meaningField.setString("");
            // Re-adding gives the record a new id and the current date, so the note shows when it
            // was last changed.
            addRecord(searchText, meaning);
            quickForm.delete(quickForm.size() - 1);
          }
          catch (Exception e)
          {
              Alert al = new Alert("ERROR", "MEMORY ACCESS ERROR", null, AlertType.ERROR);
              al.setTimeout(Alert.FOREVER);
              display.setCurrent(al);
              e.printStackTrace();
          }
        } 
        else if(selectedIndex == 1)
        {
          try
          {
            recordStore.deleteRecord(recordId);
            Alert al = new Alert("Deleted Successfully.", "Heading & Meaning deleted successfully.", null, AlertType.INFO);
            al.setTimeout(Alert.FOREVER);
            display.setCurrent(al);
            searchField.setString("");
            meaningField.setString("");
            quickForm.delete(quickForm.size() - 1);
          }
          catch (Exception e)
          {
            Alert al = new Alert("ERROR", "MEMORY ACCESS ERROR", null, AlertType.ERROR);
            al.setTimeout(Alert.FOREVER);
            display.setCurrent(al);
          }
        }
        quickForm.removeCommand(okCommand);
        quickForm.addCommand(addDelCommand);
    }//End of deleteEntry

    /**
     * Static about text; Back goes to the menu and License opens the license screen.
     */
    public final void showAbout()
    {
        Form f = new Form("SMD::About Developer.");
        f.append(new StringItem("Engr. Alex Morgan.\n", null));
        f.append(new StringItem(null, "B.Sc in Computer Science & Engineering (IIUC).\n"));
        f.append(new StringItem("Email: ", "alex.morgan@mail.example"));
        f.append(new StringItem("URL: ", "www.alexmorgan.example"));
        f.append(new StringItem("Dhaka, Bangladesh.", null));
        f.append(new StringItem(null, "\nLast update: 24/11/06."));
        f.addCommand(backCommand);
        f.addCommand(licenseCommand);
        f.setCommandListener(new CommandListener()
        {
            public final void commandAction(Command c, Displayable s1)
            {
                if(c == backCommand) showMenu();
                else if(c == licenseCommand) showLicense();
            }
        });
        display.setCurrent(f);
    }//End of showAbout

    /**
     * Opens the resource pair named by searchText's first character and sets letterIndex for
     * xorDecode. A letter uses its own pair and key: for "cat" that is index 2 and the files
     * /dms/iC.dat and /dms/vC.dat. Digits share the OTHER pair with index 26, and any other
     * character shows a message on form and returns false. searchText must be non-empty; each
     * caller checks its length first.
     */
    private boolean openIndexFiles(Form form)
    {
        char c = searchText.charAt(0);
        if(c >= 'a' && c <= 'z')
        {
            letterIndex = c - 'a';
            try
            {
                // Uppercased only because the file names use capital letters.
                String fileName = searchText.toUpperCase();
                // closeStreams also closes the record store, which is reopened below.
                if(indexInput != null) closeStreams();
                indexInput = new DataInputStream(this.getClass().getResourceAsStream("/dms/i" + fileName.charAt(0) + ".dat"));
                valueInput = new DataInputStream(this.getClass().getResourceAsStream("/dms/v" + fileName.charAt(0) + ".dat"));
            } catch(Exception e)
            {
                return false;
            }
        } 
        else if(c >= '0' && c <= '9')
        {
          letterIndex = 26;
          try
          {
            if(indexInput != null) closeStreams();
            indexInput = new DataInputStream(this.getClass().getResourceAsStream("/dms/iOTHER.dat"));
            valueInput = new DataInputStream(this.getClass().getResourceAsStream("/dms/vOTHER.dat"));
          }catch(Exception e)
          {
            return false;
          }
        } 
        else
        {
          for(int i=1; i<form.size(); i++)
                form.delete(i);
          // Message only; the false return tells callers to skip the lookup.
          form.append(new StringItem("", "Invalid beginning"));
          return false;
        }
        try
        {
          // Opened even for plain lookups, because quickLookup, runDynamicSearch and saveEntry
          // walk recordEnum after the file.
          recordStore = RecordStore.openRecordStore("customData", true);
          recordEnum = recordStore.enumerateRecords(null, recordComparator, false);
        }catch(Exception e)
        {
          System.out.println("Error" + e.toString());
        }
        return true;
    }//End of openIndexFiles
    
    /**
     * Reflows a meaning for display in two passes. The first pass inserts a newline before each
     * sense number not at the start, meaning a digit followed by a digit or '.' whose previous
     * character is not a digit, so "1.big 2.large" becomes "1.big \n2.large". The second pass
     * splits on spaces and puts part-of-speech tags on their own lines. An empty string gives an
     * empty buffer.
     */
    private static StringBuffer formatMeaning(String s)
    {
        if(s.length() == 0)
            return new StringBuffer("");
        int i = 0;
        boolean pastFirst = false;
        StringBuffer numbered = new StringBuffer();
        // Start numbered senses ("1.", "2." ...) on a new line
        while(i < s.length())
        {
            if(Character.isDigit(s.charAt(i)))
            {
                if(i + 1 < s.length() && (Character.isDigit(s.charAt(i + 1)) || s.charAt(i + 1) == '.'))
                    if(i != 0 && Character.isDigit(s.charAt(i - 1)))
                        numbered.append(s.charAt(i));
                    else if(pastFirst)
                        numbered.append("\n" + s.charAt(i));
                    else
                        numbered.append(s.charAt(i));
                else
                    numbered.append(s.charAt(i));
            } else
                numbered.append(s.charAt(i));
            // Set after the first character, so it is false only at index 0.
            pastFirst = true;
            i++;
        }
        // Start each part-of-speech tag after the first on a new line
        boolean firstTag = true;
        // The first tag gets a leading space, later tags a newline and a space, and other tokens a
        // trailing space; tags get no trailing space, so "n. big v. to hit" becomes " n.big \n
        // v.to hit ".
        StringBuffer result = new StringBuffer();
        StringBuffer tokenBuffer = new StringBuffer();
        for(int k = 0; k < numbered.length(); k++)
        {
            if(numbered.charAt(k) != ' ')
            {
                // The last character ends the final token even without a following space.
                if(k != numbered.length() - 1)
                {
                    tokenBuffer.append(numbered.charAt(k));
                    continue;
                }
                tokenBuffer.append(numbered.charAt(k));
            }
            String token = tokenBuffer.toString();
            String lowerToken = token.toLowerCase();
            tokenBuffer = new StringBuffer();
            if(lowerToken.equals("adj.") || lowerToken.equals("adv.") || lowerToken.equals("art.") || lowerToken.equals("aux.") || lowerToken.equals("adv.") || lowerToken.equals("pre.") || lowerToken.equals("pron.") || lowerToken.equals("pron.") || lowerToken.equals("brit.") || lowerToken.equals("cap.") || lowerToken.equals("conj.") || lowerToken.equals("def.") || lowerToken.equals("esp.") || lowerToken.equals("fem.") || lowerToken.equals("interj.") || lowerToken.equals("l.c.") || lowerToken.equals("n.") || lowerToken.equals("pl.") || lowerToken.equals("prep.") || lowerToken.equals("pron.") || lowerToken.equals("pt.") || lowerToken.equals("sing.") || lowerToken.equals("usu.") || lowerToken.equals("v."))
                if(firstTag)
                {
                    result.append(" " + token);
                    firstTag = false;
                } else
                {
                    result.append("\n " + token);
                }
            else
            {
                result.append(token + " ");
            }
        }
        return result;
    }//End of formatMeaning

    /**
     * Reads pairs in lockstep until an exact heading match, which is shown at once, or until end
     * of file. Along the way it keeps two suggestions: the first heading greater than the query by
     * compareTo, and the first longer heading that starts with the query and was not already taken
     * as the first. Example: for "ca" over "bat", "cab", "cat", the greater heading is "cab" and
     * the prefix match is "cat". At end of file an exact custom heading is shown instead if one
     * exists; otherwise the suggestions are listed.
     */
    private void quickLookup()
    {
      word = "";
      meaning = "";  
      boolean done = false, FWS = false, PWFound = false;
      String FWS_word = "", FWS_meaning = "";
      String PW_word = "", PW_meaning = "";
      int len = searchText.length();
      int comparision = 0, PW_count = 0;

      try
      {
        do
        {
          word = indexInput.readUTF();
          meaning = valueInput.readUTF();
          int wordLen = word.length();

          comparision = searchText.compareTo(word);
          if (comparision == 0)
          {
            done = true;
            // Exact match: the loop ends by break, leaving the streams just after this pair so
            // Search/Next continues from there.
            meaning = xorDecode(meaning);
            StringBuffer sb = formatMeaning(meaning);
            quickForm.append(new StringItem(searchText.toUpperCase() + " = ", sb.toString()));
            break;
          }
          else if(comparision < 0 && FWS == false)
          {
            FWS_word = word;
            FWS = true;
            meaning = xorDecode(meaning);
            FWS_meaning = formatMeaning(meaning).toString();
          }
          else if(len < wordLen && PWFound == false)
          {
            String s = word.substring(0, len);
            if(s.equals(searchText))
            {
              PW_word = word;
              PWFound = true;
              PW_count = 2;
              meaning = xorDecode(meaning);
              PW_meaning = formatMeaning(meaning).toString();
            }
          }
        }while(true);
      } 
      catch(EOFException e) 
      {
        if(done) return;
        else
        {
          while (recordEnum.hasNextElement())
          {
              try
              {
                  int recordId = recordEnum.nextRecordId();
                  byte[] rec = recordStore.getRecord(recordId);
                  DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(rec));
                  StringHolder sh = new StringHolder();
                  sh.heading = inputStream.readUTF();
                  sh.meaning = inputStream.readUTF();
                  String word = sh.heading.toLowerCase();
                  if (searchText.equals(word))
                  {
                    quickForm.append(new StringItem(searchText.toUpperCase() + " = ", formatMeaning(sh.meaning).toString()));
                    meaning = sh.meaning;
                    return;
                  }
              }catch(Exception ex) {System.out.println("Error: " + ex.toString());}
          }
          
          if(PWFound)
          {
            // A non-empty suggestion in the field differs from lastWord, so the next Search/Next
            // looks the suggested heading up.
            searchField.setString(FWS_word);
            quickForm.append(new StringItem("", searchText.toUpperCase() + " not found. " + PW_count + " Preferred Words:"));
            quickForm.append(new StringItem(FWS_word.toUpperCase() + " = ", FWS_meaning));
            quickForm.append(new StringItem(PW_word.toUpperCase() + " = ", PW_meaning));
          } 
          else
          {
            int FWS_count = 0;
            // Counts the single suggestion, and stays 0 when no heading sorted after the query.
            if(FWS) FWS_count++;
            searchField.setString(FWS_word);
            quickForm.append(new StringItem("", searchText.toUpperCase() + " not found. " + FWS_count + " Preferred Word:"));
            quickForm.append(new StringItem(FWS_word.toUpperCase() + " = ", FWS_meaning));
            
            e.printStackTrace();
          }
        }
      } //End of EOFException catch
      catch(Exception e) { e.printStackTrace(); } //End of Exception catch
    }//End of quickLookup

    public void pauseApp()
    {
    } //End of pauseApp

    public void destroyApp(boolean flag)
    {
    } //End of destroyApp

    /**
     * Serializes the heading (lowercased and trimmed), the meaning (trimmed) and a date line as
     * three UTF strings, the layout the readers in this class expect; it then appends the record
     * and closes the store. Calendar.MONTH counts from 0, hence the +1, so the line reads
     * day:month:year with the month from 1 to 12.
     */
    public final void addRecord(String heading, String meaningText)
    {
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(bos);
        Calendar calendar = Calendar.getInstance();
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);
        int nMonth = calendar.get(Calendar.MONTH) + 1;
        int nYear = calendar.get(Calendar.YEAR);

        try 
        {
            closeStreams();
            recordStore = RecordStore.openRecordStore("customData", true);

            StringHolder sh = new StringHolder();
            sh.heading = heading.toLowerCase().trim();    //Heading(word)
            sh.meaning = meaningText.trim();              //Meaning
            sh.date = "\nWritten: " + nDay + ":" + nMonth + ":" + nYear;	//Date

            dos.writeUTF(sh.heading);
            dos.writeUTF(sh.meaning);
            dos.writeUTF(sh.date);
            dos.flush();
            byte [] rec = bos.toByteArray();
            recordStore.addRecord(rec, 0, rec.length);
            bos.reset();
            bos.close();
            // Closed after the write; the screens that read records open the store again first.
            recordStore.closeRecordStore();

        Alert al = new Alert("Successfull", "Heading & Meaning added successfully.", null, AlertType.INFO);
        al.setTimeout(Alert.FOREVER);
        display.setCurrent(al);
        } catch(Exception e)
        {
          e.printStackTrace();
          Alert al2 = new Alert("ERROR", "DISK ERROR", null, AlertType.ERROR);
          al2.setTimeout(Alert.FOREVER);
          display.setCurrent(al2);
        }
    }//End of addRecord

    /**
     * Lists the heading of each custom record in a choice group. OK shows the note, Edit loads its
     * meaning and opens Add/Delete, Add opens an empty Add/Delete form, and Delete removes the
     * record with the selected heading. An empty store shows a placeholder form with only Back
     * instead.
     */
    public final void showNotebook()
    {
      notebookForm = new Form("SMD::Notebook");
      choiceGroup = new ChoiceGroup("List of notes:", Choice.EXCLUSIVE);
      final Command noteAddCommand = new Command("Add", Command.SCREEN, 4);
      final Command noteDeleteCommand = new Command("Delete", Command.SCREEN, 3);
      notebookForm.addCommand(backCommand);
      notebookForm.addCommand(okCommand);
      notebookForm.addCommand(editCommand);
      notebookForm.addCommand(noteAddCommand);
      notebookForm.addCommand(noteDeleteCommand);
      notebookForm.setCommandListener(new CommandListener()
      {
        public final void commandAction(Command c, Displayable s1)
        {
          if(c == backCommand)
          {
            closeStreams();
            showMenu();
          } 
          else if(c == okCommand)
            showNote(notebookForm);
          else if(c == editCommand)
          {
            loadNote();
            showAddDelete(notebookForm, true, 3);
          } 
          else if(c == noteAddCommand)
            showAddDelete(notebookForm, false, 3);
          else if(c == noteDeleteCommand)
          {
            int selectedIndex = choiceGroup.getSelectedIndex();
            String title = choiceGroup.getString(selectedIndex);
            deleteNote(title);
          }
        }
      });

      try 
      {
        closeStreams();
        recordStore = RecordStore.openRecordStore("customData", true);
        // No comparator here, so under the RMS API the list order is undefined, unlike the
        // heading-ordered enumerations elsewhere.
        recordEnum = recordStore.enumerateRecords(null, null, false);
      }catch(Exception e)
      {
        Alert al = new Alert("ERROR", "DISK ERROR", null, AlertType.ERROR);
        al.setTimeout(Alert.FOREVER);
        display.setCurrent(al);
      }

      try
      {
        int noOfRecords = recordStore.getNumRecords();
        if(noOfRecords == 0)
        {
            Alert al = new Alert("No noted data.", "You have no noted data.\nEnter data using Add/Delete option.", null, AlertType.INFO);
            al.setTimeout(Alert.FOREVER);
            display.setCurrent(al);
            Form temp = new Form("SMD::Notebook");
            temp.append(new StringItem("You have no noted data.\nEnter data using Add/Delete option.", null));
            temp.addCommand(backCommand);
            temp.setCommandListener(new CommandListener()
            {
              public final void commandAction(Command c, Displayable s1)
              {
                if(c == backCommand)
                showMenu();
              }
            });
            display.setCurrent(temp);
            return;
        }
        while(recordEnum.hasNextElement()) 
        {
            try
            {
                int recordId = recordEnum.nextRecordId();
                byte[] rec = recordStore.getRecord(recordId);
                DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(rec));
                StringHolder sh = new StringHolder();
                sh.heading = inputStream.readUTF();
                choiceGroup.append(sh.heading, null);
            }
            catch(Exception e) {System.out.println("Error: " + e.toString());}
        }
      }catch(Exception e){e.printStackTrace();}
      notebookForm.append(choiceGroup);
      display.setCurrent(notebookForm);
    }//End of showNotebook

    /**
     * Deletes the first record, in heading order, whose heading equals s exactly, then rebuilds
     * the notebook so the list no longer shows it. The meaning and date are read as well, so a
     * record missing them shows an error and ends the search.
     */
    protected final void deleteNote(String s)
    {
        String title;
        try
        {
          closeStreams();
          recordStore = RecordStore.openRecordStore("customData", true);
          recordEnum = recordStore.enumerateRecords(null, recordComparator, false);
        }
        catch(Exception e)
        {
          Alert al = new Alert("ERROR", "DISK ERROR", null, AlertType.ERROR);
          al.setTimeout(Alert.FOREVER);
          display.setCurrent(al);
        }
        while(recordEnum.hasNextElement()) 
        {
          try
          {
            int recId = recordEnum.nextRecordId();
            byte[] rec = recordStore.getRecord(recId);
            DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(rec));
            StringHolder sh = new StringHolder();
            sh.heading = inputStream.readUTF();
            title = sh.heading;
            sh.meaning = formatMeaning(inputStream.readUTF()).toString();
            sh.date = inputStream.readUTF();
            if(s.equals(title))
            {
              recordStore.deleteRecord(recId);
              showNotebook();
              return;
            }
          }
          catch(Exception e)
          {
            Alert al = new Alert("Meaning not found.", "Runtime Error.", null, AlertType.ERROR);
            al.setTimeout(Alert.FOREVER);
            display.setCurrent(al);
            return;
          }
        }
    }//End of deleteNote

    /**
     * Shows the meaning and date line of the note whose heading is selected; the date text starts
     * with a newline, so it appears on its own line. Back returns to form.
     */
    public final void showNote(final Form form)
    {
        String title;
        quickForm = new Form("SMD::Your notes");
        int selectedIndex = choiceGroup.getSelectedIndex();
        searchText = choiceGroup.getString(selectedIndex);
        quickForm.addCommand(backCommand);
        quickForm.setCommandListener(new CommandListener()
        {
          public final void commandAction(Command c, Displayable s1)
          {
                display.setCurrent(form);
          }
        });
      try
      {
          closeStreams();
          recordStore = RecordStore.openRecordStore("customData", true);
          recordEnum = recordStore.enumerateRecords(null, recordComparator, false);
        }
        catch(Exception e)
        {
          Alert al = new Alert("ERROR", "DISK ERROR", null, AlertType.ERROR);
          al.setTimeout(Alert.FOREVER);
          display.setCurrent(al);
        }
        while(recordEnum.hasNextElement()) 
        {
          try
          {
            int recordId = recordEnum.nextRecordId();
            byte[] rec = recordStore.getRecord(recordId);
            DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(rec));
            StringHolder sh = new StringHolder();
            sh.heading = inputStream.readUTF();
            title = sh.heading;
            sh.meaning = inputStream.readUTF();
            sh.date = inputStream.readUTF();
            
            if(searchText.equals(title))
            {
              // Meaning and date are shown as stored, without formatMeaning.
              quickForm.append(new StringItem(searchText.toUpperCase() + " = ", sh.meaning + sh.date));
              break;
            }
          }
          catch(Exception e)
          {
            Alert al = new Alert("Meaning not found.", "Runtime Error.", null, AlertType.ERROR);
            al.setTimeout(Alert.FOREVER);
            display.setCurrent(al);
            return;
          }
      }
        display.setCurrent(quickForm);
    }//End of showNote

    /**
     * Copies the selected note's heading into searchText and its meaning into meaning, which
     * showAddDelete then uses to prefill its fields.
     */
    private void loadNote()
    {
        int selectedIndex = choiceGroup.getSelectedIndex();
        searchText = choiceGroup.getString(selectedIndex);
        try
        {
          closeStreams();
          recordStore = RecordStore.openRecordStore("customData", true);
          recordEnum = recordStore.enumerateRecords(null, recordComparator, false);
        }catch(Exception e)
        {
          Alert al = new Alert("ERROR", "DISK ERROR", null, AlertType.ERROR);
          al.setTimeout(Alert.FOREVER);
          display.setCurrent(al);
        }
        while(recordEnum.hasNextElement())
        {
          try
          {
            int recordId = recordEnum.nextRecordId();
            byte[] rec = recordStore.getRecord(recordId);
            DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(rec));
            StringHolder sh = new StringHolder();
            sh.heading = inputStream.readUTF();
            sh.meaning = inputStream.readUTF();
            sh.date = inputStream.readUTF();
            if(searchText.equals(sh.heading))
            {
              meaning = sh.meaning;
              return;
            }
          } 
          catch(Exception e)
          {
           Alert al = new Alert("Meaning not found.", "Runtime Error.", null, AlertType.ERROR);
           al.setTimeout(Alert.FOREVER);
           display.setCurrent(al);
           return;
          }
        }
    }//End of loadNote

    /**
     * XORs each byte of the text's default-encoding bytes with the key chosen by letterIndex and
     * rebuilds a string from them. letterIndex is set by the latest openIndexFiles, so meanings
     * must be decoded before another pair is opened. Custom record meanings are stored plain and
     * are not passed through here.
     */
    public final String xorDecode(String text)
    {
        byte[] bytes = text.getBytes();
        for (int i=0; i<bytes.length; i++)
            bytes[i] ^= xorKey[letterIndex];
        return new String(bytes);
    }//End of xorDecode

    /**
     * Closes the resource pair, then resets and destroys the enumeration and closes the store; if
     * no pair is open it returns at once and leaves the store as it is. Callers that walk records
     * afterwards must open the store and the enumeration again.
     */
    private void closeStreams()
    {
        if(indexInput == null) return;
        try {
            indexInput.close();
            valueInput.close();
            indexInput = valueInput = null;
        }catch(Exception e){e.printStackTrace();}

        try {recordEnum.reset(); recordEnum.destroy(); recordStore.closeRecordStore();}
        catch(Exception e) {}
    }//End of closeStreams

}//End of Dictionary Class
