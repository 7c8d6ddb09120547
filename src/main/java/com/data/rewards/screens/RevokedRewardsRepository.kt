/*
 * Singleton in-memory store keyed by Int with Boolean values, all behavior inherited from
 * MemoryRepository.
 */
package com.data.rewards.screens

import com.elberex.core.services.MemoryRepository

import javax.inject.Singleton

@Singleton
class RevokedRewardsRepository : MemoryRepository<Int, Boolean>()
