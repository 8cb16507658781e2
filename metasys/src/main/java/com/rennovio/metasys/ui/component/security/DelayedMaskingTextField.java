package com.rennovio.metasys.ui.component.security;

/**
 * The user name field of the login: at most a given number of characters. (The text is shown as
 * typed; the name is masked in nothing but the logs.)
 */
public class DelayedMaskingTextField extends FixedSizeTextField
{
    public DelayedMaskingTextField(int maxSize)
    {
        super(maxSize);
    }
}
