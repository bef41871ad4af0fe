# The example script: PackageLoader.main runs it once the packages are loaded.
import sys
from com.pelrilor.cube.framework import ConfigurationManager, HelpManager, Product
from script.app import describe

print "product:", Product.getProperty("name")
runs = ConfigurationManager.getValue("demo.app:settings", "runs")
print "runs before this one:", runs, "(" + describe("demo.app:settings", "runs") + ")"
ConfigurationManager.setValue("demo.app:settings", "runs", runs + 1)
ConfigurationManager.save("demo.app:settings")
print "help:", HelpManager.findUrl("settings")
print "arguments:", sys.argv
