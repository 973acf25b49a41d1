/*
 * Form that collects a player's name, email and country and sends the current score to an online
 * score service on a background thread, then returns to the menu canvas. The same class keeps the
 * local top-five table in the "FKS_Racing" record store as one UTF string in record 1: loadGame
 * creates or reads it, and saveGame inserts the score and rewrites it. score and saveData are
 * static and shared, while the player details live in GMIDlet. urlEncode also builds the score
 * canvas's query.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SubmitScoreForm extends Form
    implements Runnable, CommandListener
{
	/**
	 * Created unstarted in the constructor, so the first OK passes the isAlive check; each send
	 * then uses a new Thread, since a Thread can be started only once.
	 */
	private Thread thread;
    private HttpConnection connection;
    private int responseCode;
    private Command okCommand;
    private Command cancelCommand;
    private static RecordStore recordStore;
    static int score = 0;
    static String saveData="0%A!B";
    private TextField nameField;
    private TextField emailField;
    private TextField countryField;
    
    public SubmitScoreForm()
    {    
        super("Submit Your Score");
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        // Fields start as a single space; name and email are then replaced by any non-null details
        // already in GMIDlet.
        nameField = new TextField("Name:", " ", 15, TextField.ANY);
        emailField = new TextField("Email:", " ", 30, TextField.ANY);
        countryField = new TextField("Country:", " ", 30, TextField.ANY);
        
        if(GMIDlet.playerName != null)
		{
			nameField.setString(GMIDlet.playerName);
		}
		if(GMIDlet.playerEmail != null)
		{
			emailField.setString(GMIDlet.playerEmail);
		}
        
        addCommand(okCommand);
        addCommand(cancelCommand);
        append(nameField);
        append(emailField);
        append(countryField);
        thread = new Thread(this);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
       
    	if(c == okCommand)
        {
            GMIDlet.playerName = nameField.getString();
            GMIDlet.playerEmail = emailField.getString();
            GMIDlet.playerCountry = countryField.getString();
            // The entered details are stored in GMIDlet before this check, so they are kept even
            // when it fails.
            if(GMIDlet.playerName.equals("") || GMIDlet.playerName == null || GMIDlet.playerEmail.equals("") || GMIDlet.playerEmail == null)
            {
                
                this.append("Please fill in name and e-mail\n");
                return;
            }
            // A second OK while the score is being sent is ignored; a later one sends on a new thread.
            if(thread.isAlive())
                return;
            this.append("Name:" + GMIDlet.playerName + "\nEmail: " + GMIDlet.playerEmail + "\nScore: " + score +"\n");
            thread = new Thread(this);
            thread.start(); 
           
	        
        } else
        if(c == cancelCommand)
        {
            
            
            // Cancel returns to the menu with screenState 0 without sending.
            GMIDlet.menuScreen.screenState = 0;
            GMIDlet.display.setCurrent(GMIDlet.menuScreen);
        }
    }

    
    public final void saveGame()
    {
    	System.out.println("saveGame is called...");
    	boolean scoreSaved = false;
        
        int temp = score;
        String tmpName = GMIDlet.playerName;
        // Inserts into the descending table by carrying the new entry down: at each slot with a
        // lower score, the carried pair and the slot's pair swap. With scores 90, 70, 50, 30, 10
        // and a new 60, slots 2 to 4 become 60, 50 and 30 and 10 drops off; an equal score stays
        // below the existing one.
        for(int x = 0; x < 5 ; x ++)
        {
            if(GMIDlet.menuScreen.topScores[x] < temp)
            {
               scoreSaved = true;
               int tmpscore = GMIDlet.menuScreen.topScores[x];
               GMIDlet.menuScreen.topScores[x] = temp;
               temp = tmpscore;
               String potentialName = GMIDlet.menuScreen.topNames[x];
               GMIDlet.menuScreen.topNames[x] = tmpName;
               tmpName = potentialName;
              
            }
        }
        System.out.println(saveData);
        // Five name and score pairs, each joined and ended by its own separator character,
        // followed by the player's name, email and country.
        saveData = GMIDlet.menuScreen.topNames[0] + "@" + GMIDlet.menuScreen.topScores[0] + "/" +
                   GMIDlet.menuScreen.topNames[1] + "*" + GMIDlet.menuScreen.topScores[1] + "~" +
                   GMIDlet.menuScreen.topNames[2] + "^" + GMIDlet.menuScreen.topScores[2] + "(" +
                   GMIDlet.menuScreen.topNames[3] + ")" + GMIDlet.menuScreen.topScores[3] + "!" +
                   GMIDlet.menuScreen.topNames[4] + "#" + GMIDlet.menuScreen.topScores[4] + "%" +
                   GMIDlet.playerName + 
                   "&" + GMIDlet.playerEmail + "$" + GMIDlet.playerCountry;
        System.out.println(saveData);
        
        try
        {
            byte [] gameData;
            try
            {
            	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            	DataOutputStream out = new DataOutputStream(outStream);
               
               // writeUTF puts a two-byte length before the modified UTF-8 text, matching the
               // readUTF in loadGame.
               out.writeUTF(saveData);
               gameData = outStream.toByteArray();
               out.close();
           }
            catch(IOException ioe)
            {
            	
                // An encoding failure is turned into a RecordStoreException so that one handler
                // closes the store.
                throw new RecordStoreException();
               
            }
	        
            recordStore = RecordStore.openRecordStore("FKS_Racing", true);
            // setRecord needs record 1 to exist, so loadGame must have run once on this store;
            // otherwise the RecordStoreException is caught and the score is not written.
            recordStore.setRecord(1, gameData, 0, gameData.length);
            closeRecordStore();
            return;
        }
        catch (RecordStoreException rse)
        {
            
        	closeRecordStore();
            return;
        }
    }

    static void loadGame()
    {
    	// Reads the saved high scores, writing a default record if none exists yet
    	System.out.println("getRecord called...");
    	try
        {
    		recordStore = RecordStore.openRecordStore("FKS_Racing", true);
            // A new store gets the default table as its first record, which RMS numbers 1, the ID
            // that saveGame and later loads use.
            if(recordStore.getNumRecords() == 0)
            {
            	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            	DataOutputStream out = new DataOutputStream(outStream);
                
            	try
                {
                    saveData = "A@0/B*0~C^0(D)0!E#0%&$+0?0-";
                    out.writeUTF(saveData);
                    byte[] gameData = outStream.toByteArray();
                    out.close();
                    recordStore.addRecord(gameData, 0, gameData.length);
                }
            	catch(IOException ioe)
                {
            		System.out.println(ioe);
                    throw new RecordStoreException();
                }
            }
                
            else
            {
            	byte[] gameData;
                
                if((gameData = recordStore.getRecord(1)) != null)
                    try
                    {
                    	ByteArrayInputStream inStream = new ByteArrayInputStream(gameData);
                        DataInputStream in = new DataInputStream(inStream);
                        saveData = in.readUTF();
                        
                        System.out.println("gameData="+saveData);

                        in.close();
                        // A stored string with no characters falls back to the default table.
                        if(saveData.equals(""))
                        {
                            saveData = "A@0/B*0~C^0(D)0!E#0%&$+0?0-";
                        }
                    }
                    catch(IOException ioe) 
                    {
                    	
                    }
            }
        }
        catch(RecordStoreException rse)
        {
        	System.out.println(rse);
        }
        // Runs after both the normal path and a caught RecordStoreException; an IOException in
        // readUTF is ignored, and saveData keeps its previous value.
        closeRecordStore();
    }

    private static void closeRecordStore()
    {
        if(recordStore != null)
        {
            try
            {
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException e)
            {
            
            }
            // Clearing the field makes a second close a no-op.
            recordStore = null;
        }
    }


    public final void run()
    {
    	
        // Shown until the response or the failure clears the form's items.
        this.append("Please wait while retrieving online scores...");
        try
        {
        	System.out.println("midlet.newlyname="+GMIDlet.playerName);
        	System.out.println("midlet.newlycountry="+GMIDlet.playerCountry);
        	System.out.println("midlet.newlyemai="+GMIDlet.playerEmail);
        	String server = "http://scores.example/backend/scoresubmission.asp?game=EnduroChamp&name=" + urlEncode(GMIDlet.playerName) + "&score=" + score +"&series=N240_320"+"&email="+urlEncode(GMIDlet.playerEmail)+"&country="+urlEncode(GMIDlet.playerCountry);
            System.out.println(server);
            connection = (HttpConnection)Connector.open(server);
            // Any response code counts as sent: the form is cleared and OK removed, and the code
            // is only printed.
            responseCode = connection.getResponseCode();
            System.out.println("xxxxxxxxxxxxx:"+responseCode);
                while(this.size() > 0)
                    this.delete(this.size() - 1);
           this.removeCommand(okCommand);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
            // On failure the items are replaced by a single "Connection Failed" line.
            while(this.size() >= 1)
                this.delete(this.size() - 1);
            this.append("Connection Failed\n");
        }
        finally
        {
            if(connection != null)
                try
                {
                    connection.close();
                }
                catch (IOException e) { }
        	// Both outcomes end here, closing the connection and showing the menu canvas
        	// full-screen with screenState 0.
        	GMIDlet.menuScreen.screenState = 0;
            GMIDlet.menuScreen.setFullScreenMode(true);
            GMIDlet.display.setCurrent(GMIDlet.menuScreen);
        }
    }

    /**
     * Percent-encodes text as UTF-8 for a URL's query, keeping only letters, digits and "-_.~".
     */
    static String urlEncode(String text)
    {
        byte[] bytes;
        try
        {
            // String.valueOf turns null into the text "null", so a missing detail is sent as that
            // word.
            bytes = String.valueOf(text).getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Falls back to the platform's default encoding when UTF-8 is unsupported.
            bytes = String.valueOf(text).getBytes();
        }
        StringBuffer encoded = new StringBuffer();
        for(int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF makes bytes above 127 non-negative so they index the hex digits:
            // "é" is C3 A9 in UTF-8 and becomes "%C3%A9", and a space becomes "%20".
            int b = bytes[i] & 0xFF;
            if((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) != -1)
                encoded.append((char)b);
            else
                encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
        }
        return encoded.toString();
    }
}
