package com.dalnelin.configurator;

/** exception thrown by the configurator
 */
class ConfiguratorException extends RuntimeException {
}
