package lt.selmera.util;

/**
 * The helper utilities to process strings.
 */
@Deprecated
public class StringUtils 
{


}
