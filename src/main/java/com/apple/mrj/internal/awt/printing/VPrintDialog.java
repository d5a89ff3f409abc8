/*
 * Holds the inputs and results of one Mac print or page-setup dialog: the printer job whose
 * session it uses, the page format, which kind of dialog to run, and an optional native window for
 * a sheet. The peer writes fStatus and fAccepted, and callers read them through getStatus and
 * isAccepted once the modal show returns.
 */
package com.apple.mrj.internal.awt.printing;

import com.apple.mrj.macos.generated.PMPageFormatOpaque;
import com.apple.mrj.macos.generated.WindowPtrOpaque;

import java.awt.Dialog;
import java.awt.Frame;

public class VPrintDialog extends Dialog
{
    WindowPtrOpaque fMacWindow = null;
    MacPrinterJob fPrinterJob;
    PMPageFormatOpaque fPageFormat;
    boolean fIsPageDialog;
    boolean fAccepted;
    int fStatus;
    
    VPrintDialog(MacPrinterJob printerJob, PMPageFormatOpaque pageFormat, boolean isPageDialog)
    {
        // With no owner given, a new Frame becomes the owner so the dialog can still be modal;
        // this form leaves fMacWindow null, so no sheet is used.
        super(new Frame(), true);

        fPrinterJob = printerJob;
        fPageFormat = pageFormat;
        fIsPageDialog = isPageDialog;
    }
    VPrintDialog(Frame owner, WindowPtrOpaque macWindow, MacPrinterJob printerJob, PMPageFormatOpaque pageFormat, boolean isPageDialog)
    {
        super(owner, true);

        fMacWindow = macWindow;
        fPrinterJob = printerJob;
        fPageFormat = pageFormat;
        fIsPageDialog = isPageDialog;
    }

    VPrintDialog(Dialog owner, WindowPtrOpaque macWindow, MacPrinterJob printerJob, PMPageFormatOpaque pageFormat, boolean isPageDialog)
    {
        super(owner, "", true);

        fMacWindow = macWindow;
        fPrinterJob = printerJob;
        fPageFormat = pageFormat;
        fIsPageDialog = isPageDialog;
    }
    
    public boolean isAccepted() { return fAccepted; }
    public int getStatus() { return fStatus; }
}
