package com.apple.buckyball.app;

import com.apple.buckyball.util.Token;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.HICommandStruct;

/** Wrapper class encapsulating a HICommand structure and other CarbonEvent
    data. You cannot create this class yourself -- instances are created
    within this package and delivered to command listeners. */
public class CommandEvent extends Event
{
    CommandEvent(int callRef, int eventRef, boolean owner) {
        super(callRef, eventRef, owner, kEventClass);
    }

    public HICommandStruct getHICommand()
    {
        // Takes the Carbon lock for the parameter read, so callers must not hold assumptions about
        // the lock across this call.
        try {
            CarbonLock.acquire();
            int[] sizeBuffer = new int[1];
            // The native call fills the struct's backing array in place; the size buffer is not
            // read afterwards.
            HICommandStruct result = new HICommandStruct();

            // kEventParamDirectObject '----', typeHICommand 'hcmd'
            getParameter(757935405, 1751346532, sizeBuffer, result.getArray());
            return result;
        } finally {
            CarbonLock.release();
        }
    }


    /**
     * Every accessor below calls getHICommand, so each call re-reads the event parameter instead
     * of caching it.
     */
    public Token getCommand()
    {    
        HICommandStruct command = getHICommand();
        return Token.of(command.getCommandID());
    }

    // Attribute bit 1 is kHICommandFromMenu.
    public boolean isMenuCommand()
    {
        HICommandStruct command = getHICommand();
        return ((command.getAttributes() & 1) != 0);
    }

    public Menu getMenu()
    {
        HICommandStruct command = getHICommand();

        // Menu reference and item index are only meaningful for menu commands; others yield null
        // or 0.
        if ((command.getAttributes() & 1) != 0) {
            return Menu.getMenuFromHandle(command.getMenuRef());
        } else {
            return null;
        }
    }

    public int getMenuItem()
    {
        HICommandStruct command = getHICommand();

        if ((command.getAttributes() & 1) != 0) {
            return command.getMenuItemIndex();
        } else {
            return 0;
        }
    }

    // 'cmds'
    public static final Token kEventClass = Token.of(1668113523);
}
