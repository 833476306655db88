package com.dorvano.data;

/**
 * Enumerates all available server environment or deployments.
 */
public enum ServerEnvironment
{
  /**
   * Each constant pairs the name matched by fromName and returned by toString with its sub-domain
   * string.
   */
  PRODUCTION("production", "webexpert"),
  HOTFIX("hotfix", "webexperthotfix"),
  BETA("beta", "webexpertbeta"),
  ALPHA("alpha", "webexpertalpha"),
  TEST("test", "webexperttest");

  /**
   * The identifier of the environment.
   */
  public final String name;

  /**
   * Unique sub-domain string.
   */
  public final String subdomain;

  /**
   * Creates an enum instance.
   *
   * @param name      Identifier of the environment.
   * @param subdomain Unique sub-domain string.
   */
  ServerEnvironment(String name, String subdomain)
  {
    this.name = name;
    this.subdomain = subdomain;
  }

  /**
   * Gets server environment matching the specified name.
   *
   * @param name            The identifier to match.
   * @param defaultEnvValue The value to return if no match is found.
   *
   * @return Either the matching server environment or {@code defaultEnvValue}
   * if not found.
   */
  public static ServerEnvironment fromName(String name, ServerEnvironment defaultEnvValue)
  {
    // Test for matching name.
    ServerEnvironment match = null;
    // A null name skips the search, so the default is returned.
    if (name != null)
    {
      ServerEnvironment[] allEnv = ServerEnvironment.values();
      if (allEnv != null)
      {
        for (ServerEnvironment env : allEnv)
        {
          // Matching is exact and case-sensitive. The first constant in declaration order wins.
          if (env.name.equals(name))
          {
            match = env;
            break;
          }
        }
      }
    }

    // defaultEnvValue may itself be null, in which case a failed match yields null.
    return (match == null) ? defaultEnvValue : match;
  }

  @Override
  public final String toString()
  {
    return name;
  }
}
