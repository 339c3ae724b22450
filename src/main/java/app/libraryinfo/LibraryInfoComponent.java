package app.libraryinfo;

import components.Component;
import components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class LibraryInfoComponent
  implements LibraryInfo
{
  public final String description;
  public final LibraryVersionRegistry registry;
  
  public LibraryInfoComponent(Set<LibraryVersion> paramSet, LibraryVersionRegistry paramLibraryVersionRegistry)
  {
    this.description = joinVersions(paramSet);
    this.registry = paramLibraryVersionRegistry;
  }
  
  public static Component createComponent()
  {
    return Component.builder(LibraryInfo.class).add(Dependency.setOf(LibraryVersion.class)).factory(container -> new LibraryInfoComponent(container.getSet(LibraryVersion.class), LibraryVersionRegistry.getInstance())).build();
  }
  
  public static String joinVersions(Set<LibraryVersion> paramSet)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    Iterator localIterator = paramSet.iterator();
    while (localIterator.hasNext())
    {
      LibraryVersion localLibraryVersion = (LibraryVersion)localIterator.next();
      localStringBuilder.append(localLibraryVersion.getLibraryName());
      localStringBuilder.append('/');
      localStringBuilder.append(localLibraryVersion.getVersion());
      if (localIterator.hasNext()) {
        localStringBuilder.append(' ');
      }
    }
    return localStringBuilder.toString();
  }
  
  @Override
  public String getDescription()
  {
    if (this.registry.getVersions().isEmpty()) {
      return this.description;
    }
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.description);
    localStringBuilder.append(' ');
    localStringBuilder.append(joinVersions(this.registry.getVersions()));
    return localStringBuilder.toString();
  }
}
