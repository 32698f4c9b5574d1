package com.dorsario.lock.db.dao;

public class DBAnnounce {
}
