package com.dalnelin.configurator;
