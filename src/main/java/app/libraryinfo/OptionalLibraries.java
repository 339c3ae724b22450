/*
 * Returns the Kotlin standard library version string, or null when that library is absent at
 * runtime.
 */
package app.libraryinfo;

import kotlin.KotlinVersion;

public abstract class OptionalLibraries
{
  public static String getOptionalVersion()
  {
    try
    {
      String str = KotlinVersion.CURRENT.toString();
      return str;
    }
    catch (NoClassDefFoundError localNoClassDefFoundError) {}
    return null;
  }
}
