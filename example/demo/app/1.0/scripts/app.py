from com.pelrilor.cube.framework import ConfigurationManager

def describe(configId, itemId):
    "the description of a configuration item"
    return ConfigurationManager.getConfiguration(configId).getDescription(itemId)
