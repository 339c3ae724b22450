package app.libraryinfo;

import android.content.Context;

import components.Component;
import components.Dependency;

public abstract class LibraryVersionComponents
{
  public static Component contextVersionComponent(String paramString, VersionResolver paramVersionResolver)
  {
    return Component.intoSetBuilder(LibraryVersion.class).add(Dependency.required(Context.class)).factory(container -> LibraryVersion.create(paramString, paramVersionResolver.resolve((Context) container.get(Context.class)))).build();
  }
  
  public static Component libraryVersionComponent(String paramString1, String paramString2)
  {
    return Component.of(LibraryVersion.create(paramString1, paramString2), LibraryVersion.class);
  }
  
  public static abstract interface VersionResolver
  {
    public abstract String resolve(Object paramObject);
  }
}
