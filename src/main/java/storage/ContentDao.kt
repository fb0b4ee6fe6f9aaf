package storage

/**
 * Content records of AppDatabase. It declares no queries yet; ContentDaoImpl implements it.
 */
interface ContentDao
