package app.libraryinfo;

import runtime.RuntimeVersion;

public abstract class OptionalLibraries
{
  public static String getOptionalVersion()
  {
    try
    {
      String str = RuntimeVersion.CURRENT.toString();
      return str;
    }
    catch (NoClassDefFoundError localNoClassDefFoundError) {}
    return null;
  }
}
