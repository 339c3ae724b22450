package app.libraryinfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryVersionRegistry
{
  public static volatile LibraryVersionRegistry instance;
  public final Set<LibraryVersion> versions = new HashSet();
  
  public static LibraryVersionRegistry getInstance()
  {
    LibraryVersionRegistry localLibraryVersionRegistry1 = instance;
    if (localLibraryVersionRegistry1 == null) {
      synchronized (LibraryVersionRegistry.class)
      {
        LibraryVersionRegistry localLibraryVersionRegistry2 = instance;
        localLibraryVersionRegistry1 = localLibraryVersionRegistry2;
        if (localLibraryVersionRegistry2 == null)
        {
          localLibraryVersionRegistry1 = new LibraryVersionRegistry();
          instance = localLibraryVersionRegistry1;
        }
      }
    }
    return localLibraryVersionRegistry1;
  }
  
  public Set<LibraryVersion> getVersions()
  {
    synchronized (this.versions)
    {
      Set localSet = Collections.unmodifiableSet(this.versions);
      return localSet;
    }
  }
}
