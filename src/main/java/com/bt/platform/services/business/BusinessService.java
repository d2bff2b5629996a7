package com.bt.platform.services.business;

import com.bt.platform.services.Service;

/**
 * Service offers business functionality
 */

public interface BusinessService extends Service {

}
