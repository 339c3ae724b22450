package app.libraryinfo;

public final class LibraryVersionImpl
  extends LibraryVersion
{
  public final String libraryName;
  public final String version;
  
  public LibraryVersionImpl(String libraryName, String version)
  {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    boolean bool = true;
    if (obj == this) {
      return true;
    }
    if ((obj instanceof LibraryVersion))
    {
      LibraryVersion localLibraryVersion = (LibraryVersion)obj;
      if ((!this.libraryName.equals(localLibraryVersion.getLibraryName())) || (!this.version.equals(localLibraryVersion.getVersion()))) {
        bool = false;
      }
      return bool;
    }
    return false;
  }
  
  @Override
  public String getLibraryName()
  {
    return this.libraryName;
  }
  
  @Override
  public String getVersion()
  {
    return this.version;
  }
  
  @Override
  public int hashCode()
  {
    return (this.libraryName.hashCode() ^ 0xF4243) * 1000003 ^ this.version.hashCode();
  }
  
  @Override
  public String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("LibraryVersion{libraryName=");
    localStringBuilder.append(this.libraryName);
    localStringBuilder.append(", version=");
    localStringBuilder.append(this.version);
    localStringBuilder.append("}");
    return localStringBuilder.toString();
  }
}
