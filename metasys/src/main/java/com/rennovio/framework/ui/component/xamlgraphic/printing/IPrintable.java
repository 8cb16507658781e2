package com.rennovio.framework.ui.component.xamlgraphic.printing;

/**
 * Something the user can print or preview.
 */
public interface IPrintable
{
    void print();

    void printPreview();
}
