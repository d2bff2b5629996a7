package com.bt.platform.services.rules.utils;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.rules.RuleRepository;
import com.bt.platform.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of rule repositories by location. Lookups take no lock, so callers may check
 * once outside and once inside a block synchronized on the instance before creating a repository;
 * a ClassPathRuleRepository adds itself on creation.
 */
public final class RuleRepositoryCache {

    private static Logger logger = Logger.getLogger(RuleRepositoryCache.class);

    private static final RuleRepositoryCache instance = new RuleRepositoryCache();

    /**
     * ConcurrentHashMap lets lookups run without the lock. It rejects null keys and values, hence
     * the checks below.
     */
    private final Map<String, RuleRepository> repositories = new ConcurrentHashMap<String, RuleRepository>();

    private RuleRepositoryCache() {
    }

    public static RuleRepositoryCache getInstance() {
        return instance;
    }

    /**
     * Returns the repository cached for the location, or null.
     */
    public RuleRepository getRepository(String location) {
        // A null location gives null, because ConcurrentHashMap.get would throw on a null key.
        if (location == null) {
            return null;
        }
        return repositories.get(location);
    }

    /**
     * Caches the repository under the location, replacing any earlier one.
     */
    public void addRepository(String location, RuleRepository repository) {
        if (location == null || repository == null) {
            throw new IllegalArgumentException("Rule repository location and repository are required");
        }
        // Puts take the instance lock, so none lands between a caller's second check and its
        // create inside a block synchronized on the instance.
        synchronized (this) {
            repositories.put(location, repository);
        }
    }

    /**
     * Reloads the repository cached for the location; an uncached location is ignored.
     */
    public void reload(String location) throws InvalidConfigurationException {
        RuleRepository repository = getRepository(location);
        if (repository == null) {
            logger.warn("Rule repository not loaded, nothing to reload: " + location);
            return;
        }
        if (logger.isInfoEnabled()) {
            logger.info("Reloading rule repository: " + location);
        }
        // Runs outside the lock, so lookups and other reloads of the same repository may overlap
        // it.
        repository.reload();
    }

    /**
     * Reloads every cached repository, stopping at the first failure.
     */
    public void reload() throws InvalidConfigurationException {
        List<String> locations;
        synchronized (this) {
            // The snapshot is taken under the lock; repositories added during the loop are not
            // reloaded.
            locations = new ArrayList<String>(repositories.keySet());
        }
        for (String location : locations) {
            // A failure ends the loop, and the later locations are not reloaded.
            reload(location);
        }
    }
}
